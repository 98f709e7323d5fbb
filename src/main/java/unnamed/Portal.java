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
	 * Ссылка на регион, в котором находится данный портал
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
		this.inside = new boolean[8];
		
		this.vertices = vertices;
		this.normal = Intersector.planeNormal(this.vertices[0].x, this.vertices[0].y, this.vertices[0].z,
				this.vertices[1].x, this.vertices[1].y, this.vertices[1].z,
				this.vertices[2].x, this.vertices[2].y, this.vertices[2].z);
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
	 * Возвращает регион, в котором находится данный портал
	 * 
	 * @return регион, в котором находится данный портал
	 */
	public final Region getRegion() {
		return region;
	}
	
	/**
	 * Задает регион, в котором находится данный портал
	 * 
	 * @param region
	 * 		регион, в котором находится данный портал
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
		if(Math.abs(normal.x * (cameraPoint.m03 - vertices[0].x)
				+ normal.y * (cameraPoint.m13 - vertices[0].y)
				+ normal.z * (cameraPoint.m23 - vertices[0].z) >> 12) < 300) {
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
		Frustum transform = rc.getViewTransform();
		for (int i = 0; i < src.length; ++i) {
			src[i].transform(transform);
		}
		
		for (int i = 0; i < src.length; ++i) {
			int iSrc = i;
			int iDst = ((i + 1) > src.length - 1) ? 0 : (i + 1);
			
			Vertex from = src[iSrc];
			Vertex to = src[iDst];
			
			if (from.sz > 0 && to.sz > 0) {
				// ребро целиком по положительную сторону, не сохраняется
				continue;
			}
			
			// ребро целиком по отрицательную сторону
			if (from.sz < 0 && to.sz < 0) {
				copyVertex(dst[count++], from);
			}
			
			// ребро пересекает плоскость: сохраняем начало и точку пересечения
			if (from.sz < 0 && to.sz > 0) {
				copyVertex(dst[count++], from);
				setIntersection(from, to, dst[count++]);
			}
			
			// ребро пересекает плоскость в обратную сторону: сохраняем точку пересечения
			if (from.sz > 0 && to.sz < 0) {
				setIntersection(from, to, dst[count++]);
			}
		}
		
		Vertex v;
		for (int i = 0; i < count; ++i) {
			// проецируем вершину на экран; вершины внутри кадра прижимаются к ближайшей границе
			(v = dst[i]).project(rc);
			if (v.sz >= 0) {
				if (v.sx > minX && v.sx < maxX) {
					v.sx = v.sx > ((maxX + minX) / 2) ? maxX : minX;
				}
				if (v.sy > minY && v.sy < maxY) {
					v.sy = v.sy > ((maxY + minY) / 2) ? maxY : minY;
				}
			}
		}
		
		// ребра, целиком лежащие за левой или правой границей кадра, обрезаются по ней
		for (int i = 0; i < count; ++i) {
			Vertex v1 = getWrapped(dst, count, i);
			Vertex v2 = getWrapped(dst, count, i + 1);
			
			// ограничить слева
			if (v1.sx < minX && v2.sx < minX) {
				Vertex v0 = getWrapped(dst, count, i - 1);
				Vertex v3 = getWrapped(dst, count, i + 2);
				
				clipAtX(v1, v0, minX);
				clipAtX(v2, v3, minX);
			}
			
			// ограничить справа
			if (v1.sx > maxX && v2.sx > maxX) {
				Vertex v0 = getWrapped(dst, count, i - 1);
				Vertex v3 = getWrapped(dst, count, i + 2);
				
				clipAtX(v1, v0, maxX - 1);
				clipAtX(v2, v3, maxX - 1);
			}
		}
		
		clipCount = count;
		if (clipCount < 3) {
			// меньше трех вершин: контур вырожден
			return false;
		}
		
		// границы отсеченного контура; контур должен пересекаться с кадром
		this.minX = this.maxX = dst[0].sx;
		this.minY = this.maxY = dst[0].sy;
		
		for (int i = 1; i < clipCount; ++i) {
			v = dst[i];
			
			if (v.sx < this.minX)
				this.minX = v.sx;
			if (v.sx > this.maxX)
				this.maxX = v.sx;
			if (v.sy < this.minY)
				this.minY = v.sy;
			if (v.sy > this.maxY)
				this.maxY = v.sy;
		}
		
		if (this.maxX < minX || this.maxY < minY || this.minX > maxX || this.minY > maxY) {
			return false;
		}
		
		// проверка, не закрыт ли контур целиком проекцией какого-либо полигона
		RenderContext c = rc;
		
		if (enabled) {
			for (int i = 0; i < inside.length; ++i) {
				inside[i] = false;
			}
			anyInside = false;
			centerY = 0;
			centerX = 0;
			
			for (int i = 0; i < clipCount; ++i) {
				Vertex w = dst[i];
				centerX += w.sx;
				centerY += w.sy;
			}
			centerX /= clipCount;
			centerY /= clipCount;
			
			SurfaceRef[] surfaces = c.getSurfaces();
			int totalSurfaces = c.getSurfaceCount();
			
			// минимальная глубина вершин портала
			int minZ = vertices[0].sz;
			for (int i = 1; i < vertices.length; ++i) {
				int z = vertices[i].sz;
				if (z < minZ) {
					minZ = z;
				}
			}
			
			for (int i = 0; i < totalSurfaces; ++i) {
				Face face = surfaces[i].face;
				int maxFaceZ = 0;
				
				if (face instanceof Triangle) {
					Triangle t = (Triangle) face;
					
					maxFaceZ = t.v0.sz;
					if (t.v1.sz > maxFaceZ) {
						maxFaceZ = t.v1.sz;
					}
					if (t.v2.sz > maxFaceZ) {
						maxFaceZ = t.v2.sz;
					}
				}
				
				else if (face instanceof Quad) {
					Quad q = (Quad) face;
					
					maxFaceZ = q.v0.sz;
					if (q.v1.sz > maxFaceZ)
						maxFaceZ = q.v1.sz;
					if (q.v2.sz > maxFaceZ)
						maxFaceZ = q.v2.sz;
					if (q.v3.sz > maxFaceZ)
						maxFaceZ = q.v3.sz;
				}
				
				if (maxFaceZ <= minZ) {
					// полигоны, не уходящие глубже ближайшей вершины портала, пропускаются
					continue;
				}
				
				if ((maxFaceZ - minZ) <= 10000) {
					// близкие по глубине полигоны, касающиеся вершин портала, пропускаются
					
					boolean anyInsideDist = false;
					if (face instanceof Triangle) {
						Triangle t = (Triangle) face;
						
						if (isNearVertex(t.v0)) {
							anyInsideDist = true;
						} else if (isNearVertex(t.v1)) {
							anyInsideDist = true;
						} else if (isNearVertex(t.v2)) {
							anyInsideDist = true;
						}
					} else if (face instanceof Quad) {
						Quad q = (Quad) face;
						
						if (isNearVertex(q.v0)) {
							anyInsideDist = true;
						} else if (isNearVertex(q.v1)) {
							anyInsideDist = true;
						} else if (isNearVertex(q.v2)) {
							anyInsideDist = true;
						} else if (isNearVertex(q.v3)) {
							anyInsideDist = true;
						}
					}
					
					if (anyInsideDist) {
						continue;
					}
				}
				
				if (face instanceof Quad) {
					Quad quad = (Quad) face;
					
					Vertex A = quad.v0;
					Vertex B = quad.v1;
					Vertex C = quad.v2;
					Vertex D = quad.v3;
					
					// приводим обход к одному направлению
					if (isClockwise(A.sx, A.sy, B.sx, B.sy, C.sx, C.sy)) {
						Vertex tmp = D;
						D = A;
						A = tmp;
						tmp = C;
						C = B;
						B = tmp;
					}
					
					// ограничивающий прямоугольник для быстрого отбрасывания
					int minX2 = A.sx, minY2 = A.sy;
					if (B.sx < minX2)
						minX2 = B.sx;
					if (C.sx < minX2)
						minX2 = C.sx;
					if (D.sx < minX2)
						minX2 = D.sx;
					if (B.sy < minY2)
						minY2 = B.sy;
					if (C.sy < minY2)
						minY2 = C.sy;
					if (D.sy < minY2)
						minY2 = D.sy;
					
					int maxX2 = A.sx;
					if (B.sx > maxX2)
						maxX2 = B.sx;
					if (C.sx > maxX2)
						maxX2 = C.sx;
					if (D.sx > maxX2)
						maxX2 = D.sx;
					int maxY2 = A.sy;
					if (B.sy > maxY2)
						maxY2 = B.sy;
					if (C.sy > maxY2)
						maxY2 = C.sy;
					if (D.sy > maxY2)
						maxY2 = D.sy;
					
					int dx0 = B.sx - A.sx;
					int dx1 = C.sx - B.sx;
					int dx2 = D.sx - C.sx;
					int dx3 = A.sx - D.sx;
					int dy0 = B.sy - A.sy;
					int dy1 = C.sy - B.sy;
					int dy2 = D.sy - C.sy;
					int dy3 = A.sy - D.sy;
					
					for (int v2 = 0; v2 < clipCount; ++v2) {
						if (inside[v2]) {
							// already have result for this vertex
							continue;
						}
						
						Vertex v3 = dst[v2];
						int vX = v3.sx;
						int vY = v3.sy;
						
						if (vX >= minX2 && vY >= minY2 && vX <= maxX2 && vY <= maxY2) {
							// вершина лежит по внутреннюю сторону всех четырех ребер
							inside[v2] = (dx0 * (vY - A.sy) <= (vX - A.sx) * dy0 && dx1 * (vY - B.sy) <= (vX - B.sx) * dy1 && dx2 * (vY - C.sy) <= (vX - C.sx) * dy2 && dx3 * (vY - D.sy) <= (vX - D.sx) * dy3);
						}
					}
					
					if (anyInside == false) {
						int vX = centerX;
						int vY = centerY;
						
						if (vX >= minX2 && vY >= minY2 && vX <= maxX2 && vY <= maxY2) {
							// центр лежит по внутреннюю сторону всех четырех ребер
							anyInside = (dx0 * (vY - A.sy) <= (vX - A.sx) * dy0 && dx1 * (vY - B.sy) <= (vX - B.sx) * dy1 && dx2 * (vY - C.sy) <= (vX - C.sx) * dy2 && dx3 * (vY - D.sy) <= (vX - D.sx) * dy3);
						}
					}
				} else if (face instanceof Triangle) {
					Triangle tri = (Triangle) face;
					
					Vertex A = tri.v0;
					Vertex B = tri.v1;
					Vertex C = tri.v2;
					
					// приводим обход к одному направлению
					if (isClockwise(A.sx, A.sy, B.sx, B.sy, C.sx, C.sy)) {
						Vertex tmp = C;
						C = A;
						A = tmp;
					}
					
					// ограничивающий прямоугольник для быстрого отбрасывания
					int minX2 = A.sx, minY2 = A.sy;
					if (B.sx < minX2)
						minX2 = B.sx;
					if (C.sx < minX2)
						minX2 = C.sx;
					if (B.sy < minY2)
						minY2 = B.sy;
					if (C.sy < minY2)
						minY2 = C.sy;
					
					int maxX2 = A.sx;
					if (B.sx > maxX2)
						maxX2 = B.sx;
					if (C.sx > maxX2)
						maxX2 = C.sx;
					int maxY2 = A.sy;
					if (B.sy > maxY2)
						maxY2 = B.sy;
					if (C.sy > maxY2)
						maxY2 = C.sy;
					
					int dx0 = B.sx - A.sx;
					int dx1 = C.sx - B.sx;
					int dx2 = A.sx - C.sx;
					int dy0 = B.sy - A.sy;
					int dy1 = C.sy - B.sy;
					int dy2 = A.sy - C.sy;
					
					for (int v2 = 0; v2 < clipCount; ++v2) {
						if (inside[v2])
							continue;
						
						Vertex v3 = dst[v2];
						int vX = v3.sx;
						int vY = v3.sy;
						
						if (vX >= minX2 && vY >= minY2 && vX <= maxX2 && vY <= maxY2) {
							// вершина лежит по внутреннюю сторону всех трех ребер
							inside[v2] = (dx0 * (vY - A.sy) <= (vX - A.sx) * dy0 && dx1 * (vY - B.sy) <= (vX - B.sx) * dy1 && dx2 * (vY - C.sy) <= (vX - C.sx) * dy2);
						}
					}
					
					if (anyInside == false) {
						int vX = centerX;
						int vY = centerY;
						
						if (vX >= minX2 && vY >= minY2 && vX <= maxX2 && vY <= maxY2) {
							// центр лежит по внутреннюю сторону всех трех ребер
							anyInside = (dx0 * (vY - A.sy) <= (vX - A.sx) * dy0 && dx1 * (vY - B.sy) <= (vX - B.sx) * dy1 && dx2 * (vY - C.sy) <= (vX - C.sx) * dy2);
						}
					}
				}
				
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
			
			int x = (w.x - v.x);
			int y = (w.y - v.y);
			int z = (w.z - v.z);
			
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
		if (i < 0)
			i += len;
		return v[i % len];
	}
	
	private static final void clipAtX(Vertex v1, Vertex v2, int x) {
		int y;
		if (v1.sx != v2.sx && v1.sy != v2.sy) {
			int m = ((v2.sy - v1.sy) << 12) / (v2.sx - v1.sx);
			y = v1.sy + ((m * (x - v1.sx)) >> 12);
		} else {
			y = v1.sy;
		}
		v1.sy = y;
		v1.sx = x;
	}
	
	private static final void setIntersection(Vertex from, Vertex to, Vertex idst) {
		int t = to.sz - from.sz;
		if (t == 0)
			t = 1;
		
		int m = ((to.sx - from.sx) << 12) / t;
		int n = ((to.sy - from.sy) << 12) / t;
		
		int x, y;
		x = from.sx - ((m * from.sz) >> 12);
		y = from.sy - ((n * from.sz) >> 12);
		
		idst.sx = x;
		idst.x = x;
		idst.sy = y;
		idst.y = y;
		idst.sz = 0;
		idst.z = 0;
	}
	
	private static final void copyVertex(Vertex dst, Vertex src) {
		dst.x = dst.sx = src.sx;
		dst.y = dst.sy = src.sy;
		dst.z = dst.sz = src.sz;
	}
}
