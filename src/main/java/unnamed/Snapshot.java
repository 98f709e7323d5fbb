package unnamed;

/**
 * Pairs an index with a list of indices.
 */
public final class Snapshot
{
	/**
	 * The index.
	 */
	final int index;

	/**
	 * The indices.
	 */
	final int[] indices;

	/**
	 * Initializes the instance.
	 * 
	 * @param index The index.
	 * @param indices The indices.
	 */
	public Snapshot(final int index, final int[] indices)
	{
		this.index = index;
		this.indices = indices;
	}
}
