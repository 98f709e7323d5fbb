/*
 * Holds a spawn or goal point together with the sector index that the tracer finds for its X and
 * Z.
 */
package unnamed;

final class Site
{
    final Vec3 position; 
    final int index;

    public Site(Vec3 position, Tracer tracer)
    {
            this.position = position;
            // An index of -1 marks a point outside every sector.
            index = tracer.locate( -1, position.x, position.z);
            if (index == -1) {
                // ASSERT
                System.out.println( "ERROR: неправильная точка старта " + position.x + " " + position.y + " "+ position.z);
            }
    }
}
