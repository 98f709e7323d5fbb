/*
 * Finds where a ray segment, from origin to origin plus direction, first crosses the faces of a
 * mesh, and stores that hit in the Ray. Positions, normals and the parameter t use 12-bit fixed
 * point, where 4096 stands for one. Each triangle or quad is first rejected by an axis-aligned box
 * test, then intersected with its plane, and the plane point is checked against the face with
 * Intersector. The nearest accepted face becomes a distance that is passed to ray.recordHit only
 * when it beats ray.closestDistance, so casting one ray against several meshes keeps the overall
 * nearest hit. Calls share static scratch vectors and must not overlap across threads.
 */
package unnamed;

public final class RayCaster {
    /**
     * Scratch vectors reused by every call. tmpA ends each face test holding the hit point, tmpB
     * keeps the nearest one so far, tmpC holds the face normal, and tmpD to tmpG hold its corners.
     */
    private static final Vec3 tmpA = new Vec3();
    private static final Vec3 tmpB = new Vec3();
    private static final Vec3 tmpC = new Vec3();
    private static final Vec3 tmpD = new Vec3();
    private static final Vec3 tmpE = new Vec3();
    private static final Vec3 tmpF = new Vec3();
    private static final Vec3 tmpG = new Vec3();

    public static void castRay(PolygonRenderer mesh, Ray ray) {
        Face[] faces = mesh.getPolygons();
        Vec3 origin = ray.origin;
        Vec3 direction = ray.direction;
        int originX = origin.x;
        int originY = origin.y;
        int originZ = origin.z;
        int endX = originX + direction.x;
        int endY = originY + direction.y;
        int endZ = originZ + direction.z;
        // Bounding box of the segment, used to skip faces whose own box lies wholly outside it.
        int minX = Math.min(originX, endX);
        int minY = Math.min(originY, endY);
        int minZ = Math.min(originZ, endZ);
        int maxX = Math.max(originX, endX);
        int maxY = Math.max(originY, endY);
        int maxZ = Math.max(originZ, endZ);

        // Hit parameter along the direction vector, 4096 being the end of the ray
        int t = Integer.MAX_VALUE;
        Face closestFace = null;
        // closestT never exceeds the t left by an earlier face, so a face of neither type, which
        // leaves t unchanged, cannot become the closest.
        int closestT = Integer.MAX_VALUE;
        for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
            Face face;

            // -------------------------------------
            // TRIANGLE
            // -------------------------------------

            if ((face = faces[faceIndex]) instanceof Triangle) {
                Triangle triangle = (Triangle) face;
                Vertex v0 = triangle.vertex0;
                Vertex v1 = triangle.vertex1;
                Vertex v2 = triangle.vertex2;

                // The face is skipped when its extent on any axis ends before the segment's starts
                // or starts after it ends.
                if (maxX(maxX(v0, v1), v2).worldX < minX || minX(minX(v0, v1), v2).worldX > maxX
                        || maxZ(maxZ(v0, v1), v2).worldZ < minZ || minZ(minZ(v0, v1), v2).worldZ > maxZ
                        || maxY(maxY(v0, v1), v2).worldY < minY || minY(minY(v0, v1), v2).worldY > maxY) {
                    continue;
                }

                tmpC.set(triangle.nx, triangle.ny, triangle.nz);

                tmpD.set(v0.worldX, v0.worldY, v0.worldZ);
                tmpE.set(v1.worldX, v1.worldY, v1.worldZ);
                tmpF.set(v2.worldX, v2.worldY, v2.worldZ);

                Vec3 p0 = tmpD;
                Vec3 p1 = tmpE;
                Vec3 p2 = tmpF;
                Vec3 normal = tmpC;

                tmpA.set(origin.x - p0.x,
                        origin.y - p0.y,
                        origin.z - p0.z);

                // Shifting by 12 keeps det in position units. Only faces whose normal has a
                // positive dot product with the direction are tested, and det 0 (parallel) is
                // rejected before it could divide.
                int det = direction.dot(normal) >> 12;

                if (det <= 0) {
                    t = Integer.MAX_VALUE;
                } else {
                    // t is the plane crossing as a fraction of direction, times 4096. With normal
                    // (0, 0, 4096), direction (0, 0, 100), origin z 0 and p0 z 50: tmpA.z is -50,
                    // the dot is -204800, det is 100, so t is 2048, halfway along.
                    t = -tmpA.dot(normal) / det;

                    // Keeping t within 0..4096 limits hits to the segment itself rather than the
                    // infinite line.
                    if (t < 0 || t > 0x1000) {
                        t = Integer.MAX_VALUE;
                    } else {
                        // Hit point is origin plus direction scaled by t / 4096; in the example
                        // above pz is 50.
                        int px = origin.x + ((direction.x * t) >> 12);
                        int py = origin.y + ((direction.y * t) >> 12);
                        int pz = origin.z + ((direction.z * t) >> 12);
                        tmpA.set(px, py, pz);

                        // tmpA now holds the hit point, which is copied to tmpB if this face
                        // proves nearest.
                        if (!Intersector.pointInTriangle3D(p0, p1, p2, normal, tmpA)) {
                            t = Integer.MAX_VALUE;
                        }
                    }
                }
            }

            // -------------------------------------
            // QUAD
            // -------------------------------------

            if (face instanceof Quad) {
                Quad quad = (Quad) face;
                Vertex v0 = quad.first;
                Vertex v1 = quad.second;
                Vertex v2 = quad.third;
                Vertex v3 = quad.fourth;

                if (maxX(maxX(v0, v1), maxX(v2, v3)).worldX < minX || minX(minX(v0, v1), minX(v2, v3)).worldX > maxX
                        || maxZ(maxZ(v0, v1), maxZ(v2, v3)).worldZ < minZ || minZ(minZ(v0, v1), minZ(v2, v3)).worldZ > maxZ
                        || maxY(maxY(v0, v1), maxY(v2, v3)).worldY < minY || minY(minY(v0, v1), minY(v2, v3)).worldY > maxY) {
                    continue;
                }

                tmpC.set(quad.nx, quad.ny, quad.nz);

                tmpD.set(v0.worldX, v0.worldY, v0.worldZ);
                tmpE.set(v1.worldX, v1.worldY, v1.worldZ);
                tmpF.set(v2.worldX, v2.worldY, v2.worldZ);
                tmpG.set(v3.worldX, v3.worldY, v3.worldZ);

                Vec3 p0 = tmpD;
                Vec3 p1 = tmpE;
                Vec3 p2 = tmpF;
                Vec3 p3 = tmpG;
                Vec3 normal = tmpC;

                // Same plane test as for triangles. tmpA first holds origin minus p0, then is
                // overwritten with the hit point, so it reaches tmpB below.
                Vec3 rayToOrigin = tmpA;
                rayToOrigin.set(origin.x - p0.x, origin.y - p0.y,
                        origin.z - p0.z);
                int det = direction.dot(normal) >> 12;
                if (det <= 0) {
                    t = Integer.MAX_VALUE;
                } else {
                    t = -rayToOrigin.dot(normal) / det;
                    if (t < 0 || t > 0x1000) {
                        t = Integer.MAX_VALUE;
                    } else {
                        rayToOrigin.set(origin.x + ((direction.x * t) >> 12),
                                origin.y + ((direction.y * t) >> 12),
                                origin.z + ((direction.z * t) >> 12));
                        if (!Intersector.pointInQuad3D(p0, p1, p2,
                                p3,
                                normal,
                                rayToOrigin)) {
                            t = Integer.MAX_VALUE;
                        }
                    }
                }
            }

            if (t < closestT) {
                closestT = t;
                closestFace = face;
                tmpB.copyFrom(tmpA);
            }
        }

        if (closestT < Integer.MAX_VALUE) {
            // 1 / invSqrt of the squared length approximates the direction's length. A length of
            // 100 with closestT 2048 gives a distance of 50.
            int length = (int) (1 / Intersector.invSqrt
                (direction.x * direction.x +
                        direction.y * direction.y +
                        direction.z * direction.z));
            int distance = (length * closestT) >> 12;

            // Only a hit nearer than one already stored on the ray is recorded.
            if (distance < ray.closestDistance) {
                ray.recordHit(true, distance, tmpB, closestFace);
            }
        }
    }

    /**
     * Box helpers return whichever vertex has the larger or smaller coordinate; on a tie the
     * second argument is returned.
     */
    private static Vertex maxX(Vertex a, Vertex b) {
        if (a.worldX > b.worldX) {
            return a;
        }
        return b;
    }

    private static Vertex minX(Vertex a, Vertex b) {
        if (a.worldX < b.worldX) {
            return a;
        }
        return b;
    }

    private static Vertex maxY(Vertex a, Vertex b) {
        if (a.worldY > b.worldY) {
            return a;
        }
        return b;
    }

    private static Vertex minY(Vertex a, Vertex b) {
        if (a.worldY < b.worldY) {
            return a;
        }
        return b;
    }

    private static Vertex maxZ(Vertex a, Vertex b) {
        if (a.worldZ > b.worldZ) {
            return a;
        }
        return b;
    }

    private static Vertex minZ(Vertex a, Vertex b) {
        if (a.worldZ < b.worldZ) {
            return a;
        }
        return b;
    }
}
