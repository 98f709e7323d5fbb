/*
 * Runs one level's game loop around a player ship. Each call to update culls entities that are
 * unreachable or have fallen far below the world, drops those ready to respawn, and may spawn
 * pickups at sites in the ship's sector and its neighbours. It then steps every entity, pushes
 * apart each pair of live bodies, applies gravity and lets each entity update itself against this
 * object. The shared counters turns and spawned pace spawning against limit and interval, and
 * isInRange tests whether the ship has finished.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class Message
{
	private final Random random = new Random();
	private Vector candidates = new Vector();
	private int turns = 0;

	private int minY;
	private Site start;
	private Site goal;
	private Site[] sites;
	private int lastSector;
	private int interval;
	private int limit;
	/**
	 * Counts spawned entities that are still alive; it goes down when a living entity is culled
	 * and is capped by limit.
	 */
	private int spawned;
	private Tracer level;
	
	Message( Tracer level, Site start, Site goal, Site[] sites, int limit, int interval )
	{
		this.level = level;
		this.start = start;
		this.goal = goal;
		this.sites = sites;
		this.limit = limit;
		this.interval = interval;
		printWorldSize(level);
	}
	
	public final void dispose()
	{
		level.release();
		level = null;
	}
	
	/**
	 * Takes the extremes over all regions, with Y read from each region's renderer, prints the
	 * extents and keeps the lowest Y for the fall-out test in update.
	 */
	private void printWorldSize(Tracer level)
	{
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		
		int minZ = Integer.MAX_VALUE;
		int maxZ = Integer.MIN_VALUE;
				
		Region[] regions = level.getRegions();
		for (int i = 0; i < regions.length; i++) 
		{
			Region region = regions[i];
			
			PolygonRenderer r = region.getRenderer();
					
			minX = Math.min(minX, region.minX());
			minY = Math.min(minY, r.minY());
			minZ = Math.min(minZ, region.minZ());
			
			maxX = Math.max(maxX, region.maxX());
			maxY = Math.max(maxY, r.maxY());
			maxZ = Math.max(maxZ, region.maxZ());
		}
		System.out.println("World size:");
		System.out.println("Size X "+(maxX-minX));
		System.out.println("Size Y "+(maxY-minY));
		System.out.println("Size Z "+(maxZ-minZ));
		
		this.minY = minY;
	}
	
	/**
	 * Maps a random int to an index from 0 to len-1; len must be above zero, or the remainder
	 * divides by zero.
	 */
	private int randomIndex( int len )
	{
       return Math.abs(random.nextInt() ) % len;
	}

	public final Vec3 getStart()
	{
		return start.position;
	}
	
	private void collectSites(int sector, Vector out)
   {
		   Site[] all = sites;
		   for (int i = 0; i < all.length; i++) 
		   {
				   Site site;
				   if (( site = all[ i ]).index == sector) {
						   out.addElement( site );
				   }
		   }
   }

	public final Vec3 pickRandomSite()
	{
		return sites[ randomIndex( sites.length )].position;
	}
	
	public final int traverse(RenderContext ctx, int viewSector)
	{
		int sector = level.walk(ctx, viewSector );
		ctx.flush();
		return sector;
	}
	
	// сектор to совпадает с from или соседствует с ним
	private boolean reachable(int from, int to)
	{
		if (from == -1 || to == -1) {
			return false;
		}
		if (from == to) {
			return true;
		}
		Region[] reg = level.regionsOf(from);
		for (int n = 0; n < reg.length; n++) 
		{
			if (reg[n].getSectorId() == to) {
				return true;
			}
		}
		return false;
	}
	
	public final void update( Ship ship )
	{
		int sector = ship.getSector();
		Vector all = level.getEntities();
		
		// убираем из игры тех, кто уехал очень далеко
		Vector objs = level.getEntities();
		// The reachability cull runs only on every fifth turn, at turns 0, 5, 10 and so on.
		if ((turns % 5)==0) 
		{
			for (int i = 0; i < objs.size(); i++) 
			{
				Entity e = (Entity)objs.elementAt(i);
				// An entity is culled when it is out of reach of the ship's sector, has no sector,
				// or is below twice minY; with minY = -500, that is below -1000.
				if (!reachable(e.getSector(), sector) || 
					(e.getSector() == -1) || 
					e.getBody().getPosition().m13 < (minY<<1)) {
					
					if (!e.isDead()) spawned--; 
					level.removeEntity( e);
					// Steps the index back so that an element shifting into this slot after
					// removal is still checked.
					i--;
				}
			}
		}
		
		// убираем тех, кто уже умер
		for (int i = 0; i < objs.size(); ) 
		{
			Entity e = (Entity)objs.elementAt(i);
			if (e.isReadyToRespawn()) 
			{
				level.removeEntity(e);
			} else {
				i++;
			}
		}
		
		// Spawning runs when the ship changes sector or every interval turns; interval must not be
		// zero.
		if (lastSector != sector || turns%interval==0)
		{
			int shipX = ship.getBody().getPosition().m03;
			int shipZ = ship.getBody().getPosition().m23;
			
			// A site counts as too close when it lies within seven ship radii on the X-Z plane;
			// with radius 100 that is 700, compared as squares against 490000.
			int shipR = ship.getBody().getRadius()*7;
			
			// Fills the level up to five entities, stopping early once spawned reaches limit.
			for (int count = level.getEntities().size(); count < 5 && spawned < limit; count++)
			{
				// пытаемся найти точку
				Site site;
				if (sector==-1) {
					site = null;
				} else {
	
					Region[] reg;
					Vector candidates = this.candidates;
					candidates.removeAllElements();

					// в текущем секторе
					collectSites(sector, candidates);

					// в соседних
					reg = level.regionsOf(sector); 
					for (int n = 0; n < reg.length; n++) 
					{			
						collectSites(reg[n].getSectorId(), candidates);
					}
					
					site = candidates.isEmpty() ? null : 
							(Site)candidates.elementAt( randomIndex( candidates.size()));
				}
				
				if (site != null)
				{
					Vec3 pos;
					int x = (pos = site.position).x;
					int z = pos.z;
			
					int dx = shipX - x;
					int dz = shipZ - z;
					
					// проверяем точку на дальность от корабля
					if (( dx*dx + dz*dz) > shipR*shipR)
					{
						Creature obj;
						// Nine of ten random draws (1..9) make a Pickup and only 0 makes a Bonus.
						if ( randomIndex( 10) > 0) {
							obj = new Pickup(pos);
						} else {
							obj = new Bonus(pos);
						}
						obj.setSector(site.index);
						level.addCreature(obj);
						spawned++;
					}			
				}
			}		
			lastSector = sector;
		}
		
	   for (int i = 0; i < all.size(); i++) {
			   level.step((Entity)all.elementAt(i));
	   }
	   
	   // Each unordered pair of live entities is separated once, because k starts after j.
	   for (int j = 0; j < all.size(); j++) 
	   {
	   		Entity c, entity = (Entity)all.elementAt( j);
			if (entity.isDead()) continue;
			for (int k = j+1; k < all.size(); k++) 
			{
				if (!( c = (Entity)all.elementAt( k)).isDead())
					Body2.separate(entity.getBody(), c.getBody());
			}
		}
	   for (int i = 0; i < all.size(); i++) 
	   {
			Entity e = (Entity)all.elementAt(i);
			// Gravity of 20 units per turn is taken from vertical velocity before the entity's own
			// update.
			e.getBody().getVelocity().y -= 20;
			e.update(this);
	   }
	   turns++;
	}
	
	public final Tracer getLevel() {
		return level;
	}
	

	public final int getTurns() 
	{
		return turns;
	}
	
	public final int getLimit() {
		return limit;
	}
	
	public final void removeLimit( int count) {
		limit = Short.MAX_VALUE;
	}


	/**
	 * Проверить, не достигли ли мы финиша
	 */
	public final boolean isInRange(Ship ship)
	{
		Body2 body;
		Frustum points = (body = ship.getBody()).getPosition();
		
		Vec3 p1 = goal.position;
		int x1 = points.m03;
		int y1 = points.m13;
		int z1 = points.m23;
		
		int x2 = p1.x;
		int y2 = p1.y;
		int z2 = p1.z;
		
		int r1 = body.getRadius();
		int r2 = r1;		
		
		int dx,dy,dz,dist;
		// The per-axis checks reject far goals cheaply before the squared distance is formed,
		// which also keeps the products small; the goal counts as reached when the squared
		// distance is at most radius squared.
		if (Math.abs((dx=x2-x1)) > r1 || 
			Math.abs((dy=y2-y1)) > r1 || 
			Math.abs((dz=z2-z1)) > r1 || 
		   (dist=(dx*dx+dy*dy+dz*dz)) > (r1*r2)) {
			return false;
		}
		
		// Being at the goal is not enough: the ship must also have at least limit hits.
		return reachedLimit(ship);
	}
	
	public final boolean reachedLimit(Ship ship)
	{
		return (ship.getHits() >= limit);
	}
}
