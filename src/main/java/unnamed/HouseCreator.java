package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Обработка клавиш и построение Tracer из полигонов.
 *
 * Все PolygonRenderer'ы, кроме последнего (индекс renderObjects.length - 1), считаются плоскостями
 * комнат. Последний PolygonRenderer — геометрия дома.
 *
 * Для каждой плоскости находятся полигоны дома, у которых есть вершина рядом с вершиной этой
 * плоскости (hasNearbyPoint). Эти полигоны становятся Portal'ами комнаты, и каждый Portal
 * связывается с соседней Region.
 */
public class HouseCreator {

	// ==================== Клавиши управления ====================
	public int leftKey;
	public int rightKey;
	public int upKey;
	public int downKey;
	public int fireKey;
	public int softKeyLeft;
	public int softKeyRight;

	// ==================== Состояние клавиш ====================
	private boolean upHeld;
	private boolean downHeld;
	private boolean leftHeld;
	private boolean rightHeld;
	private boolean fireHeld;
	private boolean key7Held;
	private boolean key9Held;

	/**
	 * Проверяет, содержит ли имя клавиши слово "SELECT".
	 */
	private static boolean matchesKeyName(Canvas canvas, int keyCode) {
		// getKeyName throws IllegalArgumentException for a code the device does not use. That case
		// and a null name both count as no match.
		try {
			return canvas.getKeyName(keyCode).toUpperCase().indexOf("SELECT") != -1;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The key set is chosen by which probe code the device names as SELECT. -26 is tried first,
	 * then -20, and otherwise the default set is used.
	 */
	public HouseCreator(Canvas canvas) {
		if (matchesKeyName(canvas, -26)) {
			leftKey = -61;
			rightKey = -62;
			downKey = -60;
			upKey = -59;
			fireKey = -26;
			softKeyLeft = -1;
			softKeyRight = -4;
		} else if (matchesKeyName(canvas, -20)) {
			leftKey = -2;
			rightKey = -5;
			downKey = -6;
			upKey = -1;
			fireKey = -20;
			softKeyLeft = -21;
			softKeyRight = -22;
		} else {
			leftKey = -3;
			rightKey = -4;
			downKey = -2;
			upKey = -1;
			fireKey = -5;
			softKeyLeft = -6;
			softKeyRight = -7;
		}
	}

	// ==================== Обработка нажатий/отпусканий ====================

	public final void keyPressed(int keyCode) {
		// Number keys 2, 8, 4, 6 and 5 act the same as the mapped direction and fire codes.
		if (keyCode == Canvas.KEY_NUM2 || keyCode == upKey) upHeld = true;
		if (keyCode == Canvas.KEY_NUM8 || keyCode == downKey) downHeld = true;
		if (keyCode == Canvas.KEY_NUM4 || keyCode == leftKey) leftHeld = true;
		if (keyCode == Canvas.KEY_NUM6 || keyCode == rightKey) rightHeld = true;
		if (keyCode == Canvas.KEY_NUM5 || keyCode == fireKey) fireHeld = true;
		if (keyCode == Canvas.KEY_NUM7) key7Held = true;
		if (keyCode == Canvas.KEY_NUM9) key9Held = true;
	}

	public final void keyReleased(int keyCode) {
		// This must mirror keyPressed exactly, or a flag stays set after its key is released.
		if (keyCode == Canvas.KEY_NUM2 || keyCode == upKey) upHeld = false;
		if (keyCode == Canvas.KEY_NUM8 || keyCode == downKey) downHeld = false;
		if (keyCode == Canvas.KEY_NUM4 || keyCode == leftKey) leftHeld = false;
		if (keyCode == Canvas.KEY_NUM6 || keyCode == rightKey) rightHeld = false;
		if (keyCode == Canvas.KEY_NUM5 || keyCode == fireKey) fireHeld = false;
		if (keyCode == Canvas.KEY_NUM7) key7Held = false;
		if (keyCode == Canvas.KEY_NUM9) key9Held = false;
	}

	// Геттеры состояния клавиш
	public final boolean isUpHeld() { return upHeld; }
	public final boolean isDownHeld() { return downHeld; }
	public final boolean isLeftHeld() { return leftHeld; }
	public final boolean isRightHeld() { return rightHeld; }
	public final boolean isFireHeld() { return fireHeld; }
	public final boolean isKey7Held() { return key7Held; }
	public final boolean isKey9Held() { return key9Held; }

	public HouseCreator() {}

	/**
	 * Строит Tracer из массива PolygonRenderer'ов.
	 *
	 * @param renderObjects все объекты рендеринга уровня
	 * @return созданная структура дома
	 */
	public static Tracer buildLayout(PolygonRenderer[] renderObjects) {
		// Последний PolygonRenderer — геометрия дома (все полигоны)
		PolygonRenderer houseRenderer = renderObjects[renderObjects.length - 1];
		// renderObjects needs at least one element. With exactly one, there are no rooms and the
		// Tracer gets empty arrays.
		Face[] houseFaces = houseRenderer.getPolygons();

		// Все остальные — плоскости комнат
		int roomCount = renderObjects.length - 1;
		Region[] regions = new Region[roomCount];

		for (int i = 0; i < roomCount; i++) {
			// The index given to each Region is its position in renderObjects.
			regions[i] = new Region(renderObjects[i], i);
		}

		// Для каждой плоскости находим полигоны дома рядом с ней
		for (int i = 0; i < roomCount; i++) {
			Region region = regions[i];
			Vector portalVector = new Vector();

			for (int j = 0; j < houseFaces.length; j++) {
				Face face = houseFaces[j];
				// Получаем вершины полигона дома
				Vertex[] faceVertices;
				if (face instanceof Triangle) {
					Triangle tri = (Triangle) face;
					// A fresh array is built for each face, so reversing it in orientPortalOutward
					// does not reorder the face's own vertex fields.
					faceVertices = new Vertex[]{tri.vertex0, tri.vertex1, tri.vertex2};
				} else if (face instanceof Quad) {
					Quad quad = (Quad) face;
					faceVertices = new Vertex[]{quad.first, quad.second, quad.third, quad.fourth};
				} else {
					faceVertices = null;
				}

				// Проверяем, есть ли у полигона дома вершина рядом с вершинами плоскости
				if (hasNearbyPoint(region.getRenderer(), faceVertices)) {
					// Ориентируем вершины портала так, чтобы нормаль
					// смотрела ОТ центра плоскости
					Vertex[] orientedVertices = orientPortalOutward(region.getRenderer(), faceVertices);
					portalVector.addElement(new Portal(orientedVertices));
				}
			}

			// Конвертируем Vector в массив
			Portal[] portals = new Portal[portalVector.size()];
			portalVector.copyInto(portals);
			// linkPortals reads only the neighbours' renderers, not their portals, so it can run
			// before later rooms have their portals.
			region.setPortals(portals);

			// Связываем порталы с соседними комнатами
			linkPortals(region, regions);
		}

		// Отладочный вывод: выявляем порталы без комнат или комнаты без порталов
		reportMissing(regions);

		// Для каждой комнаты собираем список соседних комнат
		Region[][] roomLinks = buildRoomLinks(regions);

		// Room links are built only after every region's portals have been set and linked.
		return new Tracer(regions, roomLinks);
	}

	/**
	 * Отладочный вывод: порталы без связи с комнатой, комнаты без порталов.
	 */
	private static void reportMissing(Region[] regions) {
		int portalsWithoutRoom = 0;
		int roomsWithoutPortals = 0;

		for (int i = 0; i < regions.length; i++) {
			Region region = regions[i];
			Portal[] portals = region.getPortals();
			if (portals == null || portals.length == 0) {
				roomsWithoutPortals++;
			}
			for (int j = 0; j < portals.length; j++) {
				if (portals[j].getRegion() == null) {
					portalsWithoutRoom++;
				}
			}
		}

		if (portalsWithoutRoom > 0) {
			System.out.println("HouseCreator: " + portalsWithoutRoom + " порталам не найдены комнаты");
		}
		if (roomsWithoutPortals > 0) {
			System.out.println("HouseCreator: " + roomsWithoutPortals + " комнатам не найдены порталы");
		}
	}

	/**
	 * Вычисляет центр масс полигона (среднее по вершинам).
	 */
	private static Vec3 centroid(Vertex[] vertices) {
		// Sums are long so that many large int coordinates do not overflow before the division. An
		// empty array throws ArithmeticException.
		long sumX = 0;
		long sumY = 0;
		long sumZ = 0;
		for (int i = 0; i < vertices.length; i++) {
			Vertex v = vertices[i];
			sumX += v.worldX;
			sumY += v.worldY;
			sumZ += v.worldZ;
		}
		int n = vertices.length;
		// Division truncates toward zero; for example, x values 1 and 2 give a centroid x of 1.
		return new Vec3((int) (sumX / n), (int) (sumY / n), (int) (sumZ / n));
	}

	/**
	 * Разворачивает массив вершин обратно.
	 */
	private static void reversePoints(Vertex[] vertices) {
		Vertex[] reversed = new Vertex[vertices.length];
		for (int k = 0; k < reversed.length; k++) {
			// Reversing the vertex order flips the sign of the cross-product normal.
			reversed[k] = vertices[vertices.length - 1 - k];
		}
		System.arraycopy(reversed, 0, vertices, 0, reversed.length);
	}

	/**
	 * Для каждого портала находит соседнюю комнату — первую другую комнату,
	 * у плоскости которой есть вершина рядом с вершинами портала.
	 */
	private static void linkPortals(Region region, Region[] allRegions) {
		Portal[] portals = region.getPortals();
		for (int i = 0; i < portals.length; i++) {
			Portal portal = portals[i];
			Vertex[] portalVertices = portal.getVertices();
			for (int j = 0; j < allRegions.length; j++) {
				Region neighbor = allRegions[j];
				if (neighbor == region) continue;
				// The first other region that matches wins, so region order decides between
				// several candidates. If none matches, setRegion is not called.
				if (hasNearbyPoint(neighbor.getRenderer(), portalVertices)) {
					portal.setRegion(neighbor);
					break;
				}
			}
		}
	}

	/**
	 * Строит массив связей между комнатами.
	 * Для каждой комнаты собирает уникальные комнаты соседей из её порталов.
	 */
	private static Region[][] buildRoomLinks(Region[] regions) {
		Region[][] roomLinks = new Region[regions.length][];
		for (int i = 0; i < roomLinks.length; i++) {
			Region region = regions[i];
			Portal[] portals = region.getPortals();
			Vector neighbors = new Vector();
			for (int j = 0; j < portals.length; j++) {
				Portal portal = portals[j];
				Region neighbor = portal.getRegion();
				// A neighbour reached through several portals is listed once.
				if (!neighbors.contains(neighbor)) {
					neighbors.addElement(neighbor);
				}
			}
			roomLinks[i] = new Region[neighbors.size()];
			neighbors.copyInto(roomLinks[i]);
		}
		return roomLinks;
	}

	/**
	 * Проверяет, попадает ли хотя бы одна из точек в ту же ячейку сетки
	 * со стороной 50, что и какая-либо вершина полигона рендеринга.
	 * Используется для сопоставления "комнат" (PolygonRenderer) с полигонами дома.
	 */
	private static boolean hasNearbyPoint(PolygonRenderer renderer, Vertex[] vertices) {
		for (int i = 0; i < vertices.length; i++) {
			Vertex vertex = vertices[i];
			Vertex[] rendererVertices = renderer.getVertices();
			boolean match = false;
			for (int j = 0; j < rendererVertices.length; j++) {
				Vertex rv = rendererVertices[j];
				// Cells come from integer division, which truncates toward zero. So -49 and 49
				// both fall in cell 0, while 120 and 149 both fall in cell 2.
				if ((rv.worldX / 50 == vertex.worldX / 50) &&
					(rv.worldY / 50 == vertex.worldY / 50) &&
					(rv.worldZ / 50 == vertex.worldZ / 50)) {
					match = true;
					break;
				}
			}
			if (match) return true;
		}
		return false;
	}

	/**
	 * Ориентирует вершины полигона портала так, чтобы нормаль
	 * смотрела от центра плоскости.
	 *
	 * Векторное произведение (cross product) двух рёбер даёт нормаль к полигону.
	 * Если нормаль не направлена от центра плоскости — разворачиваем вершины.
	 */
	private static Vertex[] orientPortalOutward(PolygonRenderer renderer, Vertex[] portalVertices) {
		Vec3 rendererCentroid = centroid(renderer.getVertices());
		Vec3 polygonCentroid = centroid(portalVertices);

		Vertex p0 = portalVertices[0];
		Vertex p1 = portalVertices[1];
		Vertex p2 = portalVertices[2];

		// edge1 = p1 - p0
		// edge2 = p2 - p0
		// normal = edge1 × edge2
		long edge1x = p1.worldX - p0.worldX;
		long edge1y = p1.worldY - p0.worldY;
		long edge1z = p1.worldZ - p0.worldZ;
		long edge2x = p2.worldX - p0.worldX;
		long edge2y = p2.worldY - p0.worldY;
		long edge2z = p2.worldZ - p0.worldZ;

		long nx = edge1y * edge2z - edge1z * edge2y;
		long ny = edge1z * edge2x - edge1x * edge2z;
		long nz = edge1x * edge2y - edge1y * edge2x;

		// Нормализуем к длине 4096
		double len = Math.sqrt(nx * nx + ny * ny + nz * nz) / 4096.0;

		// Нормаль
		Vec3 normal = new Vec3(
			(int) (nx / len),
			(int) (ny / len),
			(int) (nz / len)
		);

		// Вектор от центра полигона к центру плоскости
		rendererCentroid.x -= polygonCentroid.x;
		rendererCentroid.y -= polygonCentroid.y;
		rendererCentroid.z -= polygonCentroid.z;

		// Dot product
		int dot = normal.dot(rendererCentroid);

		// Если нормаль не смотрит от центра плоскости — разворачиваем
		if (dot >= 0) {
			// The array is reversed in place, and that same array is returned.
			reversePoints(portalVertices);
		}

		return portalVertices;
	}
}
