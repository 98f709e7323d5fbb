package unnamed;

/**
 * Портал
 */
public final class Portal {
	/**
	 * Переключатель проверки перекрытия портала полигонами
	 */
	private static boolean enabled = true;
	
	/**
	 * Ссылка на регион, в который ведет данный портал
	 */
	private Region region;
	
	/**
	 * Вершины портала
	 */
	private Vertex[] vertices;
	/**
	 * Буфер отсеченных вершин после отсечения портала
	 */
	private Vertex[] clipBuffer;
	/**
	 * Количество отсеченных вершин после отсечения портала
	 */
	private int clipCount;
	
	/**
	 * Нормаль плоскости портала, построенная по первым трем вершинам портала
	 */
	private Vec3 normal;
	
	/**
	 * Минимальная координата x после отсечения
	 */
	private int minX;
	/**
	 * Максимальная координата x после отсечения
	 */
	private int maxX;
	/**
	 * Минимальная координата y после отсечения
	 */
	private int minY;
	/**
	 * Максимальная координата y после отсечения
	 */
	private int maxY;
	
	/**
	 * Для каждой вершины отсеченного контура истинно, если она лежит внутри
	 * проекции какого-либо полигона
	 */
	private boolean[] inside;
	/**
	 * Истинно, если центр отсеченного контура лежит внутри проекции какого-либо полигона
	 */
	private boolean anyInside;
	/**
	 * Координата x центра отсеченного контура
	 */
	private int centerX;
	/**
	 * Координата y центра отсеченного контура
	 */
	private int centerY;
	
	/**
	 * @param vertices
	 * 		вершины портала
	 */
	public Portal(Vertex[] vertices) {
		// Indexed by clip-buffer slot, so it needs the same 8 entries as clipBuffer.
		this.inside = new boolean[8];
		
		this.vertices = vertices;
		// Reads vertices 0, 1 and 2, so a portal needs at least three vertices. Other counts than
		// four only print a warning.
		this.normal = Intersector.planeNormal(this.vertices[0].worldX, this.vertices[0].worldY, this.vertices[0].worldZ,
				this.vertices[1].worldX, this.vertices[1].worldY, this.vertices[1].worldZ,
				this.vertices[2].worldX, this.vertices[2].worldY, this.vertices[2].worldZ);
		if(vertices.length != 4) {
			System.out.println(new StringBuffer()
					.append("PORTAL: предупреждение: нестандартное количество вершин в портале ")
					.append(vertices.length).toString());
		}
		
		// буфер на 8 вершин для результата отсечения
		this.clipBuffer = new Vertex[8];
		for(int i = 0; i < clipBuffer.length; i++) {
			clipBuffer[i] = new Vertex();
		}
	}
	
	/**
	 * Сбрасывает все вложения
	 */
	public final void release() {
		this.region = null;
		for(int i = 0; i < vertices.length; i++) {
			// These are the entries of the array given to the constructor, so the caller's array
			// is emptied too. After release, clip cannot run.
			vertices[i] = null;
		}
		this.vertices = null;
		this.clipBuffer = null;
	}
	
	/**
	 * Возвращает вершины портала
	 * 
	 * @return вершины портала
	 */
	public final Vertex[] getVertices() {
		return vertices;
	}
	
	/**
	 * Возвращает регион, в который ведет данный портал
	 * 
	 * @return регион, в который ведет данный портал
	 */
	public final Region getRegion() {
		return region;
	}
	
	/**
	 * Задает регион, в который ведет данный портал
	 * 
	 * @param region
	 * 		регион, в который ведет данный портал
	 */
	public final void setRegion(Region region) {
		this.region = region;
	}
	
	/**
	 * Минимальная координата x после отсечения
	 * 
	 * @return минимальная координата x после отсечения
	 */
	public final int getMinX() {
		return minX;
	}
	
	/**
	 * Минимальная координата y после отсечения
	 * 
	 * @return минимальная координата y после отсечения
	 */
	public final int getMinY() {
		return minY;
	}
	
	/**
	 * Максимальная координата x после отсечения
	 * 
	 * @return максимальная координата x после отсечения
	 */
	public final int getMaxX() {
		return maxX;
	}
	
	/**
	 * Максимальная координата y после отсечения
	 * 
	 * @return максимальная координата y после отсечения
	 */
	public final int getMaxY() {
		return maxY;
	}
	
	/**
	 * Заполняет буфер отсеченных вершин и определяет границы после отсечения
	 * 
	 * @return истинно, если портал виден в кадре
	 */
	public final boolean clip(RenderContext rc, int minX, int minY, int maxX, int maxY) {
		// проверка расстояния от камеры до плоскости портала
		Frustum cameraPoint = rc.getCameraTransform();
		// Plane distance of the camera, scaled down by 12 bits. Below 300 the portal counts as
		// visible. This returns before the vertices are transformed, and the depths from the
		// previous call remain.
		if(Math.abs(normal.x * (cameraPoint.m03 - vertices[0].worldX)
				+ normal.y * (cameraPoint.m13 - vertices[0].worldY)
				+ normal.z * (cameraPoint.m23 - vertices[0].worldZ) >> 12) < 300) {
			// камера почти в плоскости портала: границами становится весь кадр
			this.minX = minX;
			this.minY = minY;
			this.maxX = maxX;
			this.maxY = maxY;
			
			this.clipCount = 0;
			return true;
		}
		
		Vertex[] src = vertices;
		Vertex[] dst = clipBuffer;
		int count = 0;
		
		// переводим все вершины портала в пространство камеры
		Frustum transform = rc.getCamera();
		for (int i = 0; i < src.length; ++i) {
			// Transforms the portal's own vertices in place. minZ below reads the depths set here.
			src[i].transform(transform);
		}
		
		for (int i = 0; i < src.length; ++i) {
			int iSrc = i;
			// The last vertex pairs with vertex 0.
			int iDst = ((i + 1) > src.length - 1) ? 0 : (i + 1);
			
			Vertex from = src[iSrc];
			Vertex to = src[iDst];
			
			// A vertex with depth exactly 0 matches none of the branches below, so edges touching
			// it add nothing.
			if (from.depth > 0 && to.depth > 0) {
				// ребро целиком по положительную сторону, не сохраняется
				continue;
			}
			
			// ребро целиком по отрицательную сторону
			if (from.depth < 0 && to.depth < 0) {
				copyVertex(dst[count++], from);
			}
			
			// ребро пересекает плоскость: сохраняем начало и точку пересечения
			if (from.depth < 0 && to.depth > 0) {
				copyVertex(dst[count++], from);
				setIntersection(from, to, dst[count++]);
			}
			
			// ребро пересекает плоскость в обратную сторону: сохраняем точку пересечения
			if (from.depth > 0 && to.depth < 0) {
				setIntersection(from, to, dst[count++]);
			}
		}
		
		Vertex v;
		for (int i = 0; i < count; ++i) {
			// проецируем вершину на экран; вершины внутри кадра прижимаются к ближайшей границе
			(v = dst[i]).applyCamera(rc);
			// Points with depth >= 0 that fall strictly inside the window are pushed to the nearer
			// edge. With minX 0 and maxX 320, x = 200 becomes 320.
			if (v.depth >= 0) {
				if (v.screenX > minX && v.screenX < maxX) {
					v.screenX = v.screenX > ((maxX + minX) / 2) ? maxX : minX;
				}
				if (v.screenY > minY && v.screenY < maxY) {
					v.screenY = v.screenY > ((maxY + minY) / 2) ? maxY : minY;
				}
			}
		}
		
		// ребра, целиком лежащие за левой или правой границей кадра, обрезаются по ней
		for (int i = 0; i < count; ++i) {
			// Indices i - 1, i + 1 and i + 2 wrap around the clipped contour.
			Vertex v1 = getWrapped(dst, count, i);
			Vertex v2 = getWrapped(dst, count, i + 1);
			
			// ограничить слева
			if (v1.screenX < minX && v2.screenX < minX) {
				Vertex v0 = getWrapped(dst, count, i - 1);
				Vertex v3 = getWrapped(dst, count, i + 2);
				
				// Each endpoint slides along its outer neighbouring edge onto the boundary. The
				// right side uses maxX - 1.
				clipAtX(v1, v0, minX);
				clipAtX(v2, v3, minX);
			}
			
			// ограничить справа
			if (v1.screenX > maxX && v2.screenX > maxX) {
				Vertex v0 = getWrapped(dst, count, i - 1);
				Vertex v3 = getWrapped(dst, count, i + 2);
				
				clipAtX(v1, v0, maxX - 1);
				clipAtX(v2, v3, maxX - 1);
			}
		}
		
		// Stored before the checks, so it is also set when false is returned.
		clipCount = count;
		if (clipCount < 3) {
			// меньше трех вершин: контур вырожден
			return false;
		}
		
		// границы отсеченного контура; контур должен пересекаться с кадром
		this.minX = this.maxX = dst[0].screenX;
		this.minY = this.maxY = dst[0].screenY;
		
		for (int i = 1; i < clipCount; ++i) {
			v = dst[i];
			
			if (v.screenX < this.minX)
				this.minX = v.screenX;
			if (v.screenX > this.maxX)
				this.maxX = v.screenX;
			if (v.screenY < this.minY)
				this.minY = v.screenY;
			if (v.screenY > this.maxY)
				this.maxY = v.screenY;
		}
		
		if (this.maxX < minX || this.maxY < minY || this.minX > maxX || this.minY > maxY) {
			return false;
		}
		
		// проверка, не закрыт ли контур целиком проекцией какого-либо полигона
		if (enabled) {
			for (int i = 0; i < inside.length; ++i) {
				inside[i] = false;
			}
			anyInside = false;
			centerY = 0;
			centerX = 0;
			
			for (int i = 0; i < clipCount; ++i) {
				Vertex w = dst[i];
				centerX += w.screenX;
				centerY += w.screenY;
			}
			// Integer average, truncated. clipCount is at least 3 here, so there is no division by
			// zero.
			centerX /= clipCount;
			centerY /= clipCount;
			
			SurfaceRef[] surfaces = rc.getSurfaces();
			int totalSurfaces = rc.getSurfaceCount();
			
			// минимальная глубина вершин портала
			int minZ = vertices[0].depth;
			for (int i = 1; i < vertices.length; ++i) {
				int z = vertices[i].depth;
				if (z < minZ) {
					minZ = z;
				}
			}
			
			for (int i = 0; i < totalSurfaces; ++i) {
				Face face = surfaces[i].face;
				// Faces that are neither Triangle nor Quad keep 0 here.
				int maxFaceZ = 0;
				
				if (face instanceof Triangle) {
					Triangle t = (Triangle) face;
					
					maxFaceZ = t.vertex0.depth;
					if (t.vertex1.depth > maxFaceZ) {
						maxFaceZ = t.vertex1.depth;
					}
					if (t.vertex2.depth > maxFaceZ) {
						maxFaceZ = t.vertex2.depth;
					}
				}
				
				else if (face instanceof Quad) {
					Quad q = (Quad) face;
					
					maxFaceZ = q.first.depth;
					if (q.second.depth > maxFaceZ)
						maxFaceZ = q.second.depth;
					if (q.third.depth > maxFaceZ)
						maxFaceZ = q.third.depth;
					if (q.fourth.depth > maxFaceZ)
						maxFaceZ = q.fourth.depth;
				}
				
				if (maxFaceZ <= minZ) {
					// полигоны, не уходящие глубже ближайшей вершины портала, пропускаются
					continue;
				}
				
				// A face within 10000 in depth and with a vertex within 400 per axis of a portal
				// vertex is treated as adjoining the portal and never hides it.
				if ((maxFaceZ - minZ) <= 10000) {
					// близкие по глубине полигоны, касающиеся вершин портала, пропускаются
					
					boolean anyInsideDist = false;
					if (face instanceof Triangle) {
						Triangle t = (Triangle) face;
						
						if (isNearVertex(t.vertex0)) {
							anyInsideDist = true;
						} else if (isNearVertex(t.vertex1)) {
							anyInsideDist = true;
						} else if (isNearVertex(t.vertex2)) {
							anyInsideDist = true;
						}
					} else if (face instanceof Quad) {
						Quad q = (Quad) face;
						
						if (isNearVertex(q.first)) {
							anyInsideDist = true;
						} else if (isNearVertex(q.second)) {
							anyInsideDist = true;
						} else if (isNearVertex(q.third)) {
							anyInsideDist = true;
						} else if (isNearVertex(q.fourth)) {
							anyInsideDist = true;
						}
					}
					
					if (anyInsideDist) {
						continue;
					}
				}
				
				if (face instanceof Quad) {
					Quad quad = (Quad) face;
					
					Vertex A = quad.first;
					Vertex B = quad.second;
					Vertex C = quad.third;
					Vertex D = quad.fourth;
					
					// приводим обход к одному направлению
					if (isClockwise(A.screenX, A.screenY, B.screenX, B.screenY, C.screenX, C.screenY)) {
						Vertex tmp = D;
						D = A;
						A = tmp;
						tmp = C;
						C = B;
						B = tmp;
					}
					
					// ограничивающий прямоугольник для быстрого отбрасывания
					int minX2 = A.screenX, minY2 = A.screenY;
					if (B.screenX < minX2)
						minX2 = B.screenX;
					if (C.screenX < minX2)
						minX2 = C.screenX;
					if (D.screenX < minX2)
						minX2 = D.screenX;
					if (B.screenY < minY2)
						minY2 = B.screenY;
					if (C.screenY < minY2)
						minY2 = C.screenY;
					if (D.screenY < minY2)
						minY2 = D.screenY;
					
					int maxX2 = A.screenX;
					if (B.screenX > maxX2)
						maxX2 = B.screenX;
					if (C.screenX > maxX2)
						maxX2 = C.screenX;
					if (D.screenX > maxX2)
						maxX2 = D.screenX;
					int maxY2 = A.screenY;
					if (B.screenY > maxY2)
						maxY2 = B.screenY;
					if (C.screenY > maxY2)
						maxY2 = C.screenY;
					if (D.screenY > maxY2)
						maxY2 = D.screenY;
					
					int dx0 = B.screenX - A.screenX;
					int dx1 = C.screenX - B.screenX;
					int dx2 = D.screenX - C.screenX;
					int dx3 = A.screenX - D.screenX;
					int dy0 = B.screenY - A.screenY;
					int dy1 = C.screenY - B.screenY;
					int dy2 = D.screenY - C.screenY;
					int dy3 = A.screenY - D.screenY;
					
					for (int j = 0; j < clipCount; ++j) {
						// Once covered, a vertex stays covered. Different faces can cover
						// different vertices.
						if (inside[j]) {
							// already have result for this vertex
							continue;
						}
						
						Vertex w = dst[j];
						int vX = w.screenX;
						int vY = w.screenY;
						
						if (vX >= minX2 && vY >= minY2 && vX <= maxX2 && vY <= maxY2) {
							// вершина лежит по внутреннюю сторону всех четырех ребер
							inside[j] = (dx0 * (vY - A.screenY) <= (vX - A.screenX) * dy0 && dx1 * (vY - B.screenY) <= (vX - B.screenX) * dy1 && dx2 * (vY - C.screenY) <= (vX - C.screenX) * dy2 && dx3 * (vY - D.screenY) <= (vX - D.screenX) * dy3);
						}
					}
					
					if (anyInside == false) {
						int vX = centerX;
						int vY = centerY;
						
						if (vX >= minX2 && vY >= minY2 && vX <= maxX2 && vY <= maxY2) {
							// центр лежит по внутреннюю сторону всех четырех ребер
							anyInside = (dx0 * (vY - A.screenY) <= (vX - A.screenX) * dy0 && dx1 * (vY - B.screenY) <= (vX - B.screenX) * dy1 && dx2 * (vY - C.screenY) <= (vX - C.screenX) * dy2 && dx3 * (vY - D.screenY) <= (vX - D.screenX) * dy3);
						}
					}
				} else if (face instanceof Triangle) {
					Triangle tri = (Triangle) face;
					
					Vertex A = tri.vertex0;
					Vertex B = tri.vertex1;
					Vertex C = tri.vertex2;
					
					// приводим обход к одному направлению
					if (isClockwise(A.screenX, A.screenY, B.screenX, B.screenY, C.screenX, C.screenY)) {
						// Swapping A and C reverses the triangle to C, B, A.
						Vertex tmp = C;
						C = A;
						A = tmp;
					}
					
					// ограничивающий прямоугольник для быстрого отбрасывания
					int minX2 = A.screenX, minY2 = A.screenY;
					if (B.screenX < minX2)
						minX2 = B.screenX;
					if (C.screenX < minX2)
						minX2 = C.screenX;
					if (B.screenY < minY2)
						minY2 = B.screenY;
					if (C.screenY < minY2)
						minY2 = C.screenY;
					
					int maxX2 = A.screenX;
					if (B.screenX > maxX2)
						maxX2 = B.screenX;
					if (C.screenX > maxX2)
						maxX2 = C.screenX;
					int maxY2 = A.screenY;
					if (B.screenY > maxY2)
						maxY2 = B.screenY;
					if (C.screenY > maxY2)
						maxY2 = C.screenY;
					
					int dx0 = B.screenX - A.screenX;
					int dx1 = C.screenX - B.screenX;
					int dx2 = A.screenX - C.screenX;
					int dy0 = B.screenY - A.screenY;
					int dy1 = C.screenY - B.screenY;
					int dy2 = A.screenY - C.screenY;
					
					for (int j = 0; j < clipCount; ++j) {
						if (inside[j])
							continue;
						
						Vertex w = dst[j];
						int vX = w.screenX;
						int vY = w.screenY;
						
						if (vX >= minX2 && vY >= minY2 && vX <= maxX2 && vY <= maxY2) {
							// вершина лежит по внутреннюю сторону всех трех ребер
							inside[j] = (dx0 * (vY - A.screenY) <= (vX - A.screenX) * dy0 && dx1 * (vY - B.screenY) <= (vX - B.screenX) * dy1 && dx2 * (vY - C.screenY) <= (vX - C.screenX) * dy2);
						}
					}
					
					if (anyInside == false) {
						int vX = centerX;
						int vY = centerY;
						
						if (vX >= minX2 && vY >= minY2 && vX <= maxX2 && vY <= maxY2) {
							// центр лежит по внутреннюю сторону всех трех ребер
							anyInside = (dx0 * (vY - A.screenY) <= (vX - A.screenX) * dy0 && dx1 * (vY - B.screenY) <= (vX - B.screenX) * dy1 && dx2 * (vY - C.screenY) <= (vX - C.screenX) * dy2);
						}
					}
				}
				
				// Coverage builds up over faces. The portal is rejected as soon as the centre and
				// every clipped vertex are each covered by some face, not necessarily the same
				// one.
				boolean fullyInside = (anyInside);
				if (anyInside) {
					for (int q = 0; q < clipCount; q++) {
						if (inside[q] == false) {
							fullyInside = false;
							break;
						}
					}
				}
				
				// центр и все вершины контура закрыты полигонами: портал не виден
				if (fullyInside)
					return false;
				
			}
		}
		
		return true;
	}
	
	/**
	 * Проверяет, лежит ли вершина ближе чем на 400 единиц по каждой оси к какой-либо вершине портала
	 * 
	 * @param v
	 * 		искомая вершина
	 * 
	 * @return истинно, если вершина лежит рядом с одной из вершин портала
	 */
	private final boolean isNearVertex(Vertex v) {
		for (int i = 0; i < vertices.length; ++i) {
			Vertex w = vertices[i];
			
			int x = (w.worldX - v.worldX);
			int y = (w.worldY - v.worldY);
			int z = (w.worldZ - v.worldZ);
			
			if (x < 0)
				x = -x;
			if (y < 0)
				y = -y;
			if (z < 0)
				z = -z;
			
			if (x < 400 && y < 400 && z < 400) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Определяет направление обхода трех точек на экране
	 * 
	 * @return 'true', если точки заданы по часовой стрелке
	 */
	private static final boolean isClockwise(int x0, int y0, int x1, int y1, int x2, int y2) {
		// Sign of the 2D cross product. Collinear points give false.
		return (x0 - x1) * (y1 - y2) > (y0 - y1) * (x1 - x2);
	}
	
	/**
	 * Возвращает элемент массива по индексу, заворачивая индекс по длине
	 * 
	 * @param v
	 * 		массив вершин
	 * @param len
	 * 		длина массива вершин
	 * @param i
	 * 		индекс
	 */
	private static final Vertex getWrapped(Vertex[] v, int len, int i) {
		// Handles indices down to -len. len must not be 0.
		if (i < 0)
			i += len;
		return v[i % len];
	}
	
	/**
	 * Moves v1 to column x along the line toward v2, using a 12-bit fixed-point slope. For v1
	 * (10,0), v2 (20,40) and x = 0: m = 16384, y = -40. Equal x or equal y leaves y unchanged and
	 * avoids dividing by zero.
	 */
	private static final void clipAtX(Vertex v1, Vertex v2, int x) {
		int y;
		if (v1.screenX != v2.screenX && v1.screenY != v2.screenY) {
			int m = ((v2.screenY - v1.screenY) << 12) / (v2.screenX - v1.screenX);
			y = v1.screenY + ((m * (x - v1.screenX)) >> 12);
		} else {
			y = v1.screenY;
		}
		v1.screenY = y;
		v1.screenX = x;
	}
	
	/**
	 * Linear interpolation to depth 0 in screen space. From (0,0) at depth -10 to (100,50) at
	 * depth 10, t = 20 gives (50,25). A t of 0 is replaced by 1 to avoid division by zero.
	 */
	private static final void setIntersection(Vertex from, Vertex to, Vertex idst) {
		int t = to.depth - from.depth;
		if (t == 0)
			t = 1;
		
		int m = ((to.screenX - from.screenX) << 12) / t;
		int n = ((to.screenY - from.screenY) << 12) / t;
		
		int x, y;
		x = from.screenX - ((m * from.depth) >> 12);
		y = from.screenY - ((n * from.depth) >> 12);
		
		idst.screenX = x;
		idst.worldX = x;
		idst.screenY = y;
		idst.worldY = y;
		idst.depth = 0;
		idst.worldZ = 0;
	}
	
	private static final void copyVertex(Vertex dst, Vertex src) {
		// The buffer vertex gets screen coordinates in both its world and screen fields.
		dst.worldX = dst.screenX = src.screenX;
		dst.worldY = dst.screenY = src.screenY;
		dst.worldZ = dst.depth = src.depth;
	}
}
