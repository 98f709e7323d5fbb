/*
 * A creature whose model, animation frames, body height and starting life are loaded from
 * resources once, when the class initialises, and shared by every instance. updateState runs a
 * small mode machine. Every eighth tick it drops a dead target, finds a new one if needed, and
 * picks chase (1), attack (2) or idle (-1). Every tick it then acts on the last mode chosen.
 * moveTo doubles as a respawn, restoring full life and size.
 */
package unnamed;

import java.util.Vector;

public final class Bonus extends Creature {
	private static final int life;
	private static int damage = 7;
	private static short[][] frames;
	private static PolygonRenderer model;
	private static final int bodyHeight;

    static {
    	GameText m = GameText.load("/setting.txt");
    	life = m.getInt("LIFE_BIG_ZOMBIE");
    	
    	Texture tex = Texture.loadTexture("/big_zombie.png");
        tex.setPerspective(false);
        PolygonRenderer[] animation = GameText.loadModels("/big_zombie.3d", 50.0f, 50.0f, 50.0f);
        model = animation[0];
        model.setTexture(tex);
        bodyHeight = model.maxY() - model.minY();
        frames = Projector.toFrames(animation);
    }
	
	public Bonus(Vec3 pos) {
		super(model, frames);
        moveTo(pos);
	}

	public final void moveTo(Vec3 pos) {
		super.moveTo(pos);
		setHealth(life);
		setSize(bodyHeight);
	}
	
	protected final void updateState(Message game) {
		if (getTicks() % 8 == 0) {
            Tracer level = game.getLevel();
            Vector targets = level.getEntities();

            boolean reachable = false;

            if (target != null && target.isDead()) {
                target = null;
            }

            if (target == null) {
                target = findTarget(targets);
            }

            // Steer towards the current target
            if (target != null) {
                // reachable is traceAimPoint's result, and steer heads for position's x and z
                // after that call.
                reachable = traceAimPoint(level, target, position);
                
                steer(position.x, position.z);

                long dist = getBody().distanceSquared(target.getBody());
                // Touching needs a reachable target within 1.2 times the squared sum of radii;
                // radii 10 and 10 give 20 squared times 1.2 = 480.
                boolean touching = reachable && dist <= 1.2f * square(getBody().getRadius() + target.getBody().getRadius());

                // Close enough to attack
                if (touching) {
                    mode = 2;
                } else {
                    if (getBody().isGrounded() && !reachable) {
                        getBody().scaleVelocity(202, 1.2f);
                    }

                    // Powerboost
                    if (dist > square(11 * getBody().getRadius())) {
                        getBody().scaleVelocity(135, 1.5f);
                    }

                    mode = 1; 
                }
            } else {
                mode = -1;
            }
        }
		
		// Trace target
		if(mode == 1) {
			walk(135);
        }
		
        // Touch mode
        if(mode == 2 && (getTicks() % 7 == 0)) target.takeDamage(this, damage);
	}
}
