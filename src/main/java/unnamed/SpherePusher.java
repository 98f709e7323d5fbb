/*
 * Pushes a sphere's center out of a mesh's faces, moving vec in place and returning whether any
 * face moved it. Each triangle or quad whose box overlaps the sphere's cube is measured in 12-bit
 * fixed point, with 4096 as one. The penetration is found from the plane distance when the center
 * projects inside the face, and from the nearest edge otherwise. A positive penetration moves the
 * center at once along the negated face normal, so later faces are tested against the moved center
 * and the result depends on face order. Calls share static scratch vectors and must not overlap
 * across threads.
 */
package unnamed;

public final class SpherePusher {
    private static final Vec3 tempA = new Vec3();
    private static final Vec3 tempB = new Vec3();
    private static final Vec3 tempC = new Vec3();
    private static final Vec3 tempD = new Vec3();
    private static final Vec3 tempE = new Vec3();
    private static final Vec3 tempF = new Vec3();

    public static boolean pushOut(PolygonRenderer mesh, Vec3 vec,
        int radius) {
        Face[] faces = mesh.getPolygons();
        Face face;
        // Penetration depth for the current face; Integer.MAX_VALUE means no contact.
        int bestD = Integer.MAX_VALUE;
        boolean moved = false;

        for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
            if ((face = faces[faceIndex]) instanceof Triangle) {
                Triangle triangle = (Triangle) face;
                Vertex v0 = triangle.vertex0;
                Vertex v1 = triangle.vertex1;
                Vertex v2 = triangle.vertex2;

                int minX = minOf(v0.worldX, v1.worldX, v2.worldX);
                int maxX = maxOf(v0.worldX, v1.worldX, v2.worldX);

                int minZ = minOf(v0.worldZ, v1.worldZ, v2.worldZ);
                int maxZ = maxOf(v0.worldZ, v1.worldZ, v2.worldZ);

                int minY = minOf(v0.worldY, v1.worldY, v2.worldY);
                int maxY = maxOf(v0.worldY, v1.worldY, v2.worldY);
                // The face is skipped when its box misses, on any axis, the cube of side 2 *
                // radius around the center.
                if (maxX < vec.x - radius || minX > vec.x + radius
                    || maxZ < vec.z - radius || minZ > vec.z + radius
                    || maxY < vec.y - radius || minY > vec.y + radius) {
                    continue;
                }

                tempC.set(v0.worldX, v0.worldY, v0.worldZ);
                tempD.set(v1.worldX, v1.worldY, v1.worldZ);
                tempE.set(v2.worldX, v2.worldY, v2.worldZ);
                tempB.set(triangle.nx, triangle.ny, triangle.nz);

                Vec3 p0 = tempC;
                Vec3 p1 = tempD;
                Vec3 p2 = tempE;
                Vec3 polyNormal = tempB;
                int r = radius;
                Vec3 center = vec;

                tempA.set(center.x - p0.x, center.y - p0.y, center.z - p0.z);
                // Signed plane distance in world units. With normal (0, 4096, 0) and the center 30
                // above p0, d is 30. Above radius the face is out of reach, while negative d,
                // behind the plane, is still processed.
                int d = tempA.dot(polyNormal) >> 12;
                if (d > r) {
                    bestD = Integer.MAX_VALUE;
                } else {
                    // Projects the center onto the plane by removing d along the normal; in the
                    // example the point drops 30 on y.
                    tempA.set(center.x -
                        ((polyNormal.x * d) >> 12),
                        center.y -
                            ((polyNormal.y * d) >> 12),
                        center.z -
                            ((polyNormal.z * d) >> 12));
                    if (Intersector.pointInTriangle3D(p0, p1, p2, polyNormal,
                        tempA)) {
                        // Inside the face, penetration is radius minus the absolute plane
                        // distance: radius 50 and d 30 give 20.
                        if (d < 0) {
                            d = -d;
                        }

                        bestD = r - d;

                    } else {

                        // Outside the face, the closest of the three edges decides. These values
                        // are compared with r * r, so they are treated as squared distances.
                        int a0 = Intersector.segmentDistSq(center, p0, p1);
                        int a1 = Intersector.segmentDistSq(center, p1, p2);
                        int a2 = Intersector.segmentDistSq(center, p2, p0);

                        int minDistance = minOf(a0, a1, a2);
                        if (minDistance > r * r) {
                            bestD = Integer.MAX_VALUE;
                        } else {
                            // 1 / invSqrt turns the squared edge distance into a distance: with
                            // radius 50 and a squared distance of 1600, bestD is 50 - 40 = 10.
                            bestD = radius - (int) (1f / Intersector
                                .invSqrt(minDistance));
                        }
                    }
                }
            }

            if (face instanceof Quad) {
                Quad quad = (Quad) face;
                Vertex v0 = quad.first;
                Vertex v1 = quad.second;
                Vertex v2 = quad.third;
                Vertex v3 = quad.fourth;

                int minX = minOf(v0.worldX, v1.worldX, v2.worldX, v3.worldX);
                int maxX = maxOf(v0.worldX, v1.worldX, v2.worldX, v3.worldX);

                int minZ = minOf(v0.worldZ, v1.worldZ, v2.worldZ, v3.worldZ);
                int maxZ = maxOf(v0.worldZ, v1.worldZ, v2.worldZ, v3.worldZ);

                int minY = minOf(v0.worldY, v1.worldY, v2.worldY, v3.worldY);
                int maxY = maxOf(v0.worldY, v1.worldY, v2.worldY, v3.worldY);

                if (maxX < vec.x - radius || minX > vec.x + radius
                    || maxZ < vec.z - radius || minZ > vec.z + radius
                    || maxY < vec.y - radius || minY > vec.y + radius) {
                    continue;
                }

                tempC.set(v0.worldX, v0.worldY, v0.worldZ);
                tempD.set(v1.worldX, v1.worldY, v1.worldZ);
                tempE.set(v2.worldX, v2.worldY, v2.worldZ);
                tempF.set(v3.worldX, v3.worldY, v3.worldZ);
                tempB.set(quad.nx, quad.ny, quad.nz);

                Vec3 p0 = tempC;
                Vec3 p1 = tempD;
                Vec3 p2 = tempE;
                Vec3 p3 = tempF;
                Vec3 polyNormal = tempB;
                int r = radius;
                Vec3 center = vec;

                tempA.set(center.x - p0.x, center.y - p0.y, center.z - p0.z);
                int d = tempA.dot(polyNormal) >> 12;
                if (d > r) {
                    bestD = Integer.MAX_VALUE;
                } else {
                    tempA.set(center.x -
                        ((polyNormal.x * d) >> 12),
                        center.y -
                            ((polyNormal.y * d) >> 12),
                        center.z -
                            ((polyNormal.z * d) >> 12));
                    // Same measurement as for triangles, with four edges checked when the
                    // projection falls outside the quad.
                    if (Intersector.pointInQuad3D(p0, p1, p2, p3, polyNormal,
                        tempA)) {
                        if (d < 0) {
                            d = -d;
                        }

                        bestD = r - d;

                    } else {

                        int a0 = Intersector.segmentDistSq(center, p0, p1);
                        int a1 = Intersector.segmentDistSq(center, p1, p2);
                        int a2 = Intersector.segmentDistSq(center, p2, p3);
                        int a3 = Intersector.segmentDistSq(center, p3, p0);

                        int minDistance = minOf(a0, a1, a2, a3);
                        if (minDistance > r * r) {
                            bestD = Integer.MAX_VALUE;
                        } else {
                            bestD = radius - (int) (1f / Intersector
                                .invSqrt(minDistance));
                        }
                    }
                }
            }

            // push the center out along the face normal by the penetration depth
            if (bestD > 0 && bestD != Integer.MAX_VALUE) {
                // tempB still holds this face's normal. With normal (0, 4096, 0) and bestD 20,
                // bestDy is -20, so vec.y drops by 20.
                int bestDx = (-tempB.x * bestD) >> 12;
                int bestDy = (-tempB.y * bestD) >> 12;
                int bestDz = (-tempB.z * bestD) >> 12;

                vec.x += bestDx;
                vec.y += bestDy;
                vec.z += bestDz;
                moved = true;
            }
        }
        return moved;
    }

    /**
     * On a tie the second argument is returned; the four-argument forms compare the two pairs
     * first.
     */
    private static int minOf(int a0, int a1, int a2) {
        return minOf(minOf(a0, a1), a2);
    }

    private static int maxOf(int a, int b, int c) {
        return maxOf(maxOf(a, b), c);
    }

    private static int minOf(int a0, int a1, int a2, int a3) {
        return minOf(minOf(a0, a1), minOf(a2, a3));
    }

    private static int maxOf(int a0, int a1, int a2, int a3) {
        return maxOf(maxOf(a0, a1), maxOf(a2, a3));
    }

    private static int minOf(int a, int b) {
        if (a < b) {
            return a;
        }
        return b;
    }

    private static int maxOf(int a, int b) {
        if (a > b) {
            return a;
        }
        return b;
    }
}
