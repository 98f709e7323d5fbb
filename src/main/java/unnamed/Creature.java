package unnamed;

import java.util.Vector;

/**
 * Abstract class representing creature entities that move and 
 * act in the 3D world.
 */
public abstract class Creature extends Entity
{
    /**
     * A temp ray used for computations.
     */
    private static final Ray tmpRay = new Ray();
	
    /**
     * A temp vector used for computations.
     */
    private static final Vec3 tmpOffset = new Vec3();

    /**
     * A temp normal used for computations.
     */
    private static final Vec3 tmpNormal = new Vec3();

    /**
     * A temp up vector used for computations.
     */
    private static final Vec3 tmpUp = new Vec3();

	/**
	 * The texture used to generate the blood effect.
	 */
    private static final Texture bloodTexture = Texture.loadTexture("/blood.png");
    
	/**
	 * The texture animator used to draw some blood spatters.
	 */
    private Animator bloodEmitter;
    
    /**
     * The current animation mode.
     */
    protected int mode;

    /**
     * The target entity.
     */
    protected Ship target;

    /**
     * The creature position vector.
     */
    protected Vec3 position;
    
    /**
     * The animated shape data.
     */
    private Projector animation;
    
    /**
     * The model drawn for the creature.
     */
    private ModelActor actor;

	/**
	 * Initializes the object.
	 */
	public Creature(final PolygonRenderer primitives, final short[][] shapes) 
	{
        this.bloodEmitter = new Animator(Creature.bloodTexture, 5 * 1024, 7);
		// A mode of -1 matches neither animated mode in render, so the animation time is left
		// alone.
		this.mode = -1;
		this.target = null;
		this.position = new Vec3();
        this.animation = new Projector(shapes);
        this.actor  = new ModelActor(primitives, this.animation);
	}

    /**
	 * Resets the body and places it at the given point.
     * 
     * @param destination The destination point.
     */
    public void moveTo(final Vec3 destination) 
	{   
        getBody().reset();
        getBody().getPosition().setTranslation(destination.x, destination.y, destination.z);
        this.bloodEmitter.resetFrame();
    }

    /**
     * Checks whether the creature can act at the current game tick
     * (every third tick).
     * 
     * @return True if the creature can act at this tick, false otherwise.
     */
    protected final boolean canAct() 
	{
        // The creature acts only on ticks 0, 3, 6 and so on. The base check is skipped on the
        // other ticks.
        return (getTicks() % 3 == 0) && super.canAct();
    }

    /**
     * Renders the creature model and, while active, its blood effect.
     * All parameters are the same as the ones in the base method (see the 
     * base method for details).
     */
    public final void render(final RenderContext c, final int left, final int top, final int right, final int bottom)
	{
        if (this.mode == 1)
            this.animation.setTime(getTicks() * 140);
        // Mode 2 runs four times faster than mode 1: 560 per tick against 140.
        if (this.mode == 2)
            this.animation.setTime((getTicks() * 140) << 2);
        
        final Frustum r = c.toViewSpace(getBody().getPosition());
        this.actor.setDepthOffset(800);
        this.actor.updateOrientation(r);
        
        c.drawModel(this.actor, left, top, right, bottom);
        if (this.bloodEmitter.isAlive())
        {
            final Body2 body = getBody();
            final Frustum p = body.getPosition();
            // The blood is anchored at the body's height above its position.
            this.bloodEmitter.setOffset(p.m03, p.m13 + body.getHeight(), p.m23);
            this.bloodEmitter.render(c, 1500);
        }
    }

    /**
     * Applies damage to the current entity. Pushes the body away from the
     * attacker (when the body can move) and starts the blood effect.
     * 
     * @param origin The origin entity, which attacked this one.
     * @param damage The damage to apply.
     * @return The result of the base method.
     */
    public final boolean takeDamage(final Entity origin, final int damage)
	{
        final Body2 body = getBody();
        // A null origin or a body that is not grounded still bleeds and takes damage, but gets no
        // push.
        if (origin != null && body.isGrounded())
		{
            final Frustum op = body.getPosition();
            final Frustum tp = origin.getBody().getPosition();
            // The push points from the attacker toward this body.
            tmpOffset.set(op.m03 - tp.m03, op.m13 - tp.m13, op.m23 - tp.m23);
            // A damage of 50 with a radius of 400 gives a push length of 100. The integer division
            // can shrink a small push to zero.
            tmpOffset.setLength((damage * body.getRadius()) / 200);
            final Vec3 velocity = body.getVelocity();
            velocity.x += tmpOffset.x;
            velocity.y += tmpOffset.y;
            velocity.z += tmpOffset.z;
        }
        this.bloodEmitter.restart();
        return super.takeDamage(origin, damage);
    }

    /**
     * Updates the current entity. Invokes the state update while the 
     * creature is alive and the knock down otherwise.
     * 
     * @param msg The message to process.
     */
    public final void update(final Message msg)
	{
        // Exactly one of the two runs on each update, and the base update always follows.
        if (!isDead()) 
            updateState(msg); 
        else 
            knockDown(msg);
        super.update(msg);
    }
    
    /**
     * Updates the current creature state and invokes various actions.
     * 
     * @param msg The message to process.
     */
    protected abstract void updateState(final Message msg);

    /**
     * Knocks down a dead creature step by step.
     * 
     * @param msg The message to process.
     */
    protected void knockDown(final Message msg)
	{
        final Body2 m = getBody();
        final Frustum r = m.getPosition();
        // The body tips a step per call and stops once m11 is no longer positive.
        if (r.m11 > 0)
		{
            pool.setRotation(-8);
            r.multiply(pool);
        }
    }
    
    /**
     * Traces a ray from this creature to the target. When nothing blocks
     * the ray the aim point is the target position; otherwise it is the
     * center of the portal leading into the target's region, if any.
     * 
     * @param t The tracer to use.
     * @param target The target entity to trace to.
     * @param aim A vector to write the aim point to.
     * @return True if the target can be reached directly.
     */
    protected final boolean traceAimPoint(final Tracer t, final Ship target, final Vec3 aim)
	{
        final Frustum tp = target.getBody().getPosition();
        final int ox = tp.m03;
        final int oy = tp.m13;
        final int oz = tp.m23;
        
        final Frustum cp = getBody().getPosition();
        tmpRay.reset();
        // The origin is raised by the height, but the direction is measured between the two base
        // positions. The ray therefore runs parallel to that line.
        tmpRay.getOrigin().set(cp.m03, cp.m13 + getBody().getHeight(), cp.m23);
        tmpRay.getDirection().set(ox - cp.m03, oy - cp.m13, oz - cp.m23);
        t.trace(getSector(), tmpRay);
        
        if (!tmpRay.hasHit())
		{
            final Frustum m = target.getBody().getPosition();
			aim.set(m.m03, m.m13, m.m23);
            return true;
        } 
		else
		{
            // find the portal of this region that leads to the target's region
            final int region = getSector();
            final int targetRegion = target.getSector();
            final Portal[] portals = t.getRegions()[region].getPortals();
            Portal portal = null;
            for (int i = 0; i < portals.length; i++)
            {
                if (portals[i].getRegion().getSectorId() == targetRegion)
                {
                    portal = portals[i];
                    break;
                }
            }
            
            if (portal != null)
            {
                final Vertex[] p = portal.getVertices();
                int cx = 0;
                int cy = 0;
                int cz = 0;
                
                for (int i = 0; i < p.length; i++)
                {
                    final Vertex n = p[i];
                    cx += n.worldX;
                    cy += n.worldY;
                    cz += n.worldZ;
                }
                // Integer averages of the vertex coordinates: x values 0, 100, 100 and 0 give 50.
                aim.set(cx / p.length, cy / p.length, cz / p.length);
            }
            // False is returned whether or not a portal was found, so the return value does not
            // show whether aim was written.
            return false;
        }
    }
    
    /**
     * Returns the first living ship in the given list.
     * 
     * @param v The list with all entities.
     * @return The target entity, or null if not found. 
     */
    protected static Ship findTarget(final Vector v)
	{
        for (int i = 0; i < v.size(); i++)
		{
            // Each element must be an Entity. Dead ships and non-ships are passed over in list
            // order.
            final Entity e = (Entity)v.elementAt(i);
            if (!e.isDead() && e instanceof Ship)
                return (Ship)e;
        }
        return null;
    }
    
    /**
     * Turns the creature to face the given point. 
     * The target position should be given in absolute values in terms
     * of the game world.
     * 
     * @param destX The destination x.
     * @param destZ The destination z.
     */
    protected final void steer(final int destX, final int destZ)
	{
        final Frustum r = getBody().getPosition();
        final int dx = destX - r.m03;
        final int dz = destZ - r.m23;
        
        // The direction is flattened to the horizontal plane and scaled to 1 << 14, which is 1.0
        // here.
        tmpOffset.set(dx, 0, dz);
        tmpOffset.setLength(1 << 14);
        
        final int x = tmpOffset.x, 
                  y = tmpOffset.y, 
                  z = tmpOffset.z;
        final int sx = r.m02,
                  sy = r.m12,
                  sz = r.m22;
        // Turning is skipped when each component of the new forward axis is within 20 of the
        // current Z axis.
        if (Math.abs(x - sx) < 20 && Math.abs(y - sy) < 20 && Math.abs(z - sz) < 20)
            return;
        
        tmpUp.set(0, 1 << 14, 0);
        final Vec3 n = tmpNormal;
        final Vec3 u = tmpUp;
        final Vec3 s = tmpOffset;
        
        // This is the cross product of up and forward, shifted back to 14-bit scale. With up = (0,
        // 1, 0) it becomes (s.z, 0, -s.x).
        n.x = (u.y * s.z - u.z * s.y) >> 14;
        n.y = (u.z * s.x - u.x * s.z) >> 14;
        n.z = (u.x * s.y - u.y * s.x) >> 14;
        tmpNormal.setLength(1 << 14);
        
        // The axes keep their values when either vector has zero length, for example when the
        // destination is the creature's own position.
        if (tmpOffset.lengthSquared() != 0 && tmpNormal.lengthSquared() != 0)
		{
            r.setAxisZ(tmpOffset.x, tmpOffset.y, tmpOffset.z);
            r.setAxisX(tmpNormal.x, tmpNormal.y, tmpNormal.z);
            r.setAxisY(tmpUp.x, tmpUp.y, tmpUp.z);
        }
    }
    
    /**
     * Computes the square of the given value.
     * 
     * @param x The value.
     * @return x * x
     */
    protected static long square(final int x) 
	{
        // The widening comes before the multiply. 50000 squared is 2.5e9, which would overflow an
        // int.
        return (long)x * (long)x; 
    }
}
