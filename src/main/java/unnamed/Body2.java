package unnamed;

/**
 * Модель физического тела
 */
public final class Body2 {
	/**
	 * One scratch vector shared by every body. move and integrate overwrite it, so calls on
	 * different bodies must not overlap in time.
	 */
	private static Vec3 offset = new Vec3();
	
	/**
	 * Радиус тела
	 */
	private int radius;
	/**
	 * Высота тела
	 */
	private int height;
	/**
	 * Преобразование координат тела
	 */
	private Frustum position;
	
	/**
	 * Скорость тела
	 */
	private Vec3 velocity;
	/**
	 * Флаг того, что тело стоит на опоре после последнего шага
	 */
	private boolean grounded;
	/**
	 * Флаг того, что тело столкнулось с препятствием на последнем шаге
	 */
	private boolean hit;
	
	/**
	 * Создает модель тела нулевого размера в нулевой точке с нулевой скоростью
	 * 
	 * @param radius
	 * 		не используется
	 * @param height
	 * 		не используется
	 */
	public Body2(int radius, int height) {
		this.position = new Frustum();
		this.velocity = new Vec3();
		this.grounded = false;
		
		// reset writes into velocity and position, so both must already exist here.
		reset();
		setSize(0, 0);
	}
	
	/**
	 * Задает новые размеры тела
	 * 
	 * @param radius
	 * 		радиус тела
	 * @param height
	 * 		высота тела
	 */
	public final void setSize(int radius, int height) {
		this.radius = radius;
		this.height = height;
	}
	
	/**
	 * Сбрасывает все состояния тела в исходное
	 */
	public final void reset() {
		this.hit = false;
		this.grounded = false;
		this.velocity.set(0, 0, 0);
		this.position.reset();
	}
	
	/**
	 * Двигает тело на заданный шаг
	 * 
	 * @param sector
	 * 		сектор, в котором стоит тело
	 * @param tracer
	 * 		трассировщик
	 */
	public final void move(int sector, Tracer tracer) {
		// точка проверки поднята на высоту тела
		offset.set(position.m03, position.m13 + height, position.m23);
		// The test point sits at m13 + height, not at m13. After a push-out, the height is
		// subtracted again when the point is written back.
		this.hit = tracer.pushOut(sector, offset, radius);
		if(hit) {
			position.m03 = offset.x;
			position.m13 = offset.y - height;
			position.m23 = offset.z;
		}
		// Cleared on every call, so grounded only reflects the floor check of this step.
		this.grounded = false;
		
		// проверка на приземление
		int hf;
		// Integer.MAX_VALUE means no floor was found. The body only snaps up to a floor above its
		// current m13. A floor below leaves it ungrounded.
		if((hf = tracer.floorHeight(sector, position.m03, position.m13 + height, position.m23)) != Integer.MAX_VALUE && hf > position.m13) {
			position.m13 = hf;
			this.grounded = true;
		}
	}
	
	/**
	 * Возвращает квадрат расстояния до другого тела
	 * 
	 * @param g2
	 * 		другое тело
	 * @return квадрат расстояния до данного тела
	 */
	public final long distanceSquared(Body2 g2) {
		// Each difference is widened to long before squaring. A difference of 50000 gives
		// 2500000000, which is past the int maximum of 2147483647.
		return ((long) (position.m03 - g2.position.m03))
				* (position.m03 - g2.position.m03)
				+ (long) (position.m13 - g2.position.m13)
				* (position.m13 - g2.position.m13)
				+ (long) (position.m23 - g2.position.m23)
				* (position.m23 - g2.position.m23);
	}
	
	/**
	 * Раздвигает два заданных тела, если они пересекаются
	 * 
	 * @param m1
	 * 		первое тело
	 * @param m2
	 * 		второе тело
	 */
	public static void separate(Body2 m1, Body2 m2) {
		// Cheap per-axis rejection before any multiplication. The vertical axis also uses the
		// summed radii, so height plays no part here.
		if(!((Math.abs(m1.position.m03 - m2.position.m03) > (m1.radius + m2.radius))
				|| (Math.abs(m1.position.m13 - m2.position.m13) > (m1.radius + m2.radius))
				|| Math.abs(m1.position.m23 - m2.position.m23) > (m1.radius + m2.radius))) {
			
			long distanceSquared = ((long) (m1.position.m03 - m2.position.m03))
					* (m1.position.m03 - m2.position.m03)
					+ (long) (m1.position.m13 - m2.position.m13)
					* (m1.position.m13 - m2.position.m13)
					+ (long) (m1.position.m23 - m2.position.m23)
					* (m1.position.m23 - m2.position.m23);
			
			if(distanceSquared < (m1.radius + m2.radius) * (m1.radius + m2.radius)) {
				int dx = m1.position.m03 - m2.position.m03;
				int distance;
				if(distanceSquared != 0) {
					// Distance is taken as 1 / invSqrt and truncated to int.
					distance = (int) (1f / Intersector.invSqrt(distanceSquared));
				} else {
					// совпадающие центры раздвигаются по оси x
					distance = 0;
					// With distanceSquared 0 all three differences are 0, so the push direction
					// becomes (1, 0, 0).
					dx = 1;
				}
				Vec3 n = new Vec3(dx,
						(m1.position.m13 - m2.position.m13),
						(m1.position.m23 - m2.position.m23));
				
				// Each body moves half the overlap in opposite directions. Radii 100 and 100 at
				// distance 150 give 25 each. Integer division drops a remainder: an overlap of 51
				// still moves each body 25.
				n.setLength(((m1.radius + m2.radius) - distance) / 2);
				translate(m1.position, n.x, n.y, n.z);
				translate(m2.position, -n.x, -n.y, -n.z);
			}
		}
	}
	
	private static void translate(Frustum transform, int x, int y, int z) {
		transform.m03 += x;
		transform.m13 += y;
		transform.m23 += z;
	}
	
	/**
	 * Придает телу ускорение на заданном шаге
	 * 
	 * @param dt
	 * 		дельта времени от последнего обновления
	 */
	public final void applyForce(int dt) {
		if(grounded) {
			// Only grounded bodies accelerate, along the m02 / m22 column. m02 = 16384 with dt =
			// 10 adds (163840 >> 14) = 10.
			velocity.x += (position.m02 * dt) >> 14;
			velocity.z += (position.m22 * dt) >> 14;
		}
	}
	
	/**
	 * Придает телу импульс на заданном шаге
	 * 
	 * @param dt
	 * 		дельта времени от последнего обновления
	 */
	public final void applyImpulse(int dt) {
		if(grounded) {
			// Same scaling as applyForce, but along the m00 / m20 column.
			velocity.x += (position.m00 * dt) >> 14;
			velocity.z += (position.m20 * dt) >> 14;
		}
	}
	
	/**
	 * Поворачивает преобразование тела на заданный шаг
	 * 
	 * @param degrees
	 * 		шаг поворота в градусах
	 */
	public final void turn(int degrees) {
		position.rotateY(degrees);
	}
	
	/**
	 * Добавляет к вертикальной скорости заданную величину и умножает скорость на коэффициент трения
	 * 
	 * @param dt
	 * 		добавка к вертикальной скорости
	 * @param friction
	 * 		коэффициент трения
	 */
	public final void scaleVelocity(int dt , float friction) {
		// Airborne bodies keep their velocity unchanged: no added vertical term and no friction.
		if(grounded) {
			velocity.y += dt;
			// The float product is narrowed back to int, truncating toward zero. 5 * 0.9 gives 4,
			// and 1 * 0.9 gives 0.
			velocity.x *= friction;
			velocity.y *= friction;
			velocity.z *= friction;
		}
	}
	
	/**
	 * Интегрирует скорость тела в положение
	 */
	public final void integrate() {
		// Clamping works on the shared copy, so the stored velocity keeps its full length.
		offset.copyFrom(velocity);
		// One step moves at most 80% of the radius. Radius 100 gives 80, compared as 6400 against
		// the squared length.
		int maxMovement = (int) (radius * 0.8f);
		if(offset.lengthSquared() > (maxMovement * maxMovement)) {
			offset.setLength(maxMovement);
		}
		
		position.m03 += offset.x;
		position.m13 += offset.y;
		position.m23 += offset.z;
	}
	
	/**
	 * Возвращает преобразование координат тела
	 * 
	 * @return преобразование координат тела
	 */
	public final Frustum getPosition() {
		// The body's own transform object is returned, so changes made through it move the body.
		return position;
	}
	
	/**
	 * Возвращает текущую скорость тела
	 * 
	 * @return текущая скорость тела
	 */
	public final Vec3 getVelocity() {
		return velocity;
	}
	
	/**
	 * Возвращает флаг того, что тело стоит на опоре после последнего шага
	 * 
	 * @return флаг того, что тело стоит на опоре после последнего шага
	 */
	public final boolean isGrounded() {
		return grounded;
	}
	
	/**
	 * Возвращает флаг того, что тело столкнулось с препятствием на последнем шаге
	 * 
	 * @return флаг того, что тело столкнулось с препятствием на последнем шаге
	 */
	public final boolean isHit() {
		return hit;
	}
	
	/**
	 * Возвращает радиус тела
	 * 
	 * @return радиус тела
	 */
	public final int getRadius() {
		return radius;
	}
	
	/**
	 * Возвращает высоту тела
	 * 
	 * @return высота тела
	 */
	public final int getHeight() {
		return height;
	}
	
	
}
