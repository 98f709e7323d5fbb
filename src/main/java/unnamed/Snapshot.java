package unnamed;

/**
 * The points and the rounds of each weapon slot (-1: none) carried to the next level.
 */
public final class Snapshot
{
	/**
	 * The points.
	 */
	final int points;

	/**
	 * The rounds of each weapon slot.
	 */
	final int[] slots;

	/**
	 * Initializes the instance.
	 * 
	 * @param points The points.
	 * @param slots The rounds of each weapon slot.
	 */
	public Snapshot(final int points, final int[] slots)
	{
		this.points = points;
		// The array is stored as given, so later writes to the caller's array show here.
		this.slots = slots;
	}
}
