package garrevia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
 * Canvas whose paint call either redraws the current graph or, when Action is set, rebuilds the
 * whole mesh stored in db.
 */
class DrawDelaunay
	extends Canvas {

    /**
     * Cursor into the DataBox edge queue eq for OutBoundVirus and NeighborVirus; each flood must
     * set it to 0 first, since those loops resume from whatever value it holds.
     */
    static int Nbaseedge = 0; // keep track of the current base edge
    /**
     * Loop index of ILoveDelaunay; being static, it keeps the value BEQQuantity after the loop
     * ends.
     */
    static int cbs = 0;
    /**
     * Written by QueueEncroachedEdge and, per boundary edge, by TryInsertPoint;
     * AddPointandDelaunay inserts it in mode 2.
     */
    public static Mypoint ecp; //keep trace of the mid point of enchroached edge
    /**
     * Set by TryInsertPoint and inserted by AddPointandDelaunay in mode 3.
     */
    public static Mypoint ccp; //keep trace of the circum center of a triangle
    /**
     * Shared by the static helpers; TryInsertPoint reads the coordinates FlipEdgeAndQueue left
     * here, so any write in between changes which edge counts as the largest.
     */
    public static Mypoint pp[]; //use for keeping 3 points of a triangle
    /**
     * Vertex indices of the edge or triangle being split; entries 0 and 1 hold edge endpoints, and
     * entry 2 is used when a triangle's three vertices are passed to AddPointandDelaunay.
     */
    int p[];
    /**
     * Holds the closest pair from FindClosest, and later the endpoints of a triangle's largest
     * edge.
     */
    static Int IP[]; //use for keeping 2 int temp ponint
    static Int op;

    /**
     * Bad-element queue of triangle indices, kept in ascending ToolBox.CrossProduct order so the
     * last entry is processed first; unused slots hold -1.
     */
    static int bele[];
    /**
     * Entries 0 to beleQ - 1 of bele are live.
     */
    static int beleQ = 0;
    /**
     * Length of bele, grown by IncreaseBeleArray when a triangle index reaches it.
     */
    static int maxbele;
    /**
     * While true, every triangle CompleteLeftFace creates goes through CheckBadEle, and triangles
     * about to be removed are first taken out of bele.
     */
    static boolean StartMeshRefinement = false;

    /**
     * Previous best point in FindDelaunayPoint, kept so a displaced point lying on the new circle
     * can be recorded as cocircular.
     */
    static Int OldPoint = new Int( -1);
    /**
     * Points cocircular with the chosen Delaunay point; when non-empty, CompleteLeftFace makes a
     * fan of triangles instead of one.
     */
    static int CCPoint[];
    static int CCPointQ;
    /**
     * Capacity of CCPoint, raised in steps of JMsetup.ccplimit by chcekCCP.
     */
    static int maxCCPointQ;

    /**
     * Split rule for the next QueueEncroachedEdge: 0 splits at the midpoint; 1 and 2 mean another
     * side of the encroaching triangle is a boundary edge, so the split keeps the encroaching
     * vertex's distance from the shared endpoint.
     */
    int etype = 0;
    /**
     * For etype 1 or 2, Estart is the endpoint shared with the neighboring boundary edge, Eend the
     * other endpoint, and Eencroach the encroaching vertex.
     */
    Mypoint Estart;
    Mypoint Eend;
    Mypoint Eencroach;

    /**
     * Copy of the split edge's endpoints, side triangles and flags, taken before the edge is
     * queued for removal so AddPointandDelaunay can give its data to the two halves.
     */
    public static Edge tempedge;

    /**
     * Three edges of one triangle, passed to the angle test in CheckBadEle.
     */
    public static Edge ee[];
    public static DataBox db; //use 1 databox
    /**
     * While true, the next paint only clears it and draws nothing, so the first paint is skipped.
     */
    static boolean help = true;
    public static boolean demoshow = false;
    /**
     * Requests a full rebuild; paint clears it before running the stages, so each request causes
     * one rebuild.
     */
    public static boolean Action=false;

    /**
     * View parameters set by setzoom, setWidth and setHeight and passed unchanged to every ToolBox
     * drawing call.
     */
    private double z = 1,h=0,v=0;

    public void setzoom(double z) {
        this.z = z;
    }
    public void setWidth(double h) {
	this.h = h;
    }
    public void setHeight(double v) {
	this.v = v;
    }

    /**
     * Resets all per-run state before a rebuild: bele gets JMsetup.elelimit slots of -1, CCPoint
     * gets JMsetup.ccplimit slots, and the scratch points, edges and index holders are replaced by
     * fresh placeholders. The Graphics argument is not read.
     */
    public void cleanup(Graphics g) {
        int i;
        beleQ = 0;
        StartMeshRefinement = false;
        maxbele = JMsetup.elelimit;
        bele = new int[maxbele];
        for (i = 0; i < maxbele; i++) {
            bele[i] = -1;
        }
        maxCCPointQ = JMsetup.ccplimit;
        CCPointQ = 0;
        CCPoint = new int[maxCCPointQ];
        pp = new Mypoint[3];
        for (i = 0; i < 3; i++) {
            pp[i] = new Mypoint( -1, -1);
        }

        ee = new Edge[3];
        for (i = 0; i < 3; i++) {
            ee[i] = new Edge( -1, -1);
        }

        etype = 0;
        Estart = new Mypoint( -1, -1);
        Eend = new Mypoint( -1, -1);
        Eencroach = new Mypoint( -1, -1);

        p = new int[3];
        IP = new Int[2];
        for (i = 0; i < 2; i++) {
            IP[i] = new Int(0);
        }

    }

    /**
     * After the first call, runs the whole pipeline once per Action request, or else just redraws
     * the graph and clears the status text.
     */
    public void paint(Graphics g) {
        if (help) {
            help = false;
        }
        else {
            if(Action){
                Action=false;
                cleanup(g);
                DelaunayPSLGVertices(g);
                // Segments go in only after every vertex is triangulated, because the crossing
                // search scans the existing mesh edges.
                InsertPSLGSegments(g);
                RemoveOutboundTriangle(g);
                // Splits encroached boundary edges before refinement, which then works from the
                // updated boundary list be.
                TakeCareOfTheEncroachedEdges(g);
                MeshRefinement(g);
            }
            else{
                ToolBox.ShowPSLG(0, g, db, true, false,z,h,v);
                showme.info.setText("");

            }
        }
    }

    /**
     * Returns false, so every block guarded by Pause() is skipped and the stages run without
     * drawing or waiting.
     */
    public boolean Pause() {
	return false;
    }

    /**
     * Returns 0, so each ptime() != 0 check skips its status message, and every delay handed to
     * ToolBox is zero.
     */
    public static double ptime() {
            return 0;
    }

    /**
     * Seeds the mesh with an edge between the closest pair of vertices and grows triangles from it
     * in mode 1, where each base edge considers every vertex.
     */
    public void DelaunayPSLGVertices(Graphics g) {
        if (Pause()) {
            ToolBox.ShowPSLG(ptime(), g, db, false, true,z,h,v);
            showme.info.setText("Delaunay All The PSLG Vertices");
            ToolBox.pause(ptime());
        }
        if (ptime() != 0) {
            showme.info.setText("Find closest neighbor");
        }
        // FindClosest writes the pair into the shared IP holders, which AddEdge reads next.
        ToolBox.FindClosest(ptime(), db.p, db.pointquantity, IP[0], IP[1]);
        // Both sides start at -1, so ILoveDelaunay tries to fill each side of this seed edge.
        db.AddEdge(IP[0].getValue(), IP[1].getValue(), -1, -1, false, false);
        ILoveDelaunay(g, 1, -1);
        if (Pause()) {
            ToolBox.ShowPSLG(ptime(), g, db, false, true,z,h,v);
        }
    }

    /**
     * Set when the current input segment crosses at least one mesh edge.
     */
    boolean needkill = false;

    /**
     * For each input segment that crosses mesh edges, removes the crossed triangles, adds the
     * segment as a boundary edge and refills the hole in two passes: mode 2 uses queued points
     * left of the segment, mode 3 those to its right.
     */
    public void InsertPSLGSegments(Graphics g) {
        int i;

        if (Pause()) {
            showme.info.setText("Insert PSLG Segments");
        }

        for (i = 0; i < DataBox.inputedgequantity; i++) {
            needkill = false;
            if (Pause()) {
                ToolBox.ShineEdge(ptime(), g, -1, db, db.ie[i], Color.yellow,z,h,v);
            }
            ChechAndQueueIntersectedStuff(g, i);
            // If nothing crossed, the mesh stays as it is; a matching edge was already flagged as
            // boundary during the scan.
            if (needkill) {
                db.removequeued();
                if (Pause()) {
                    ToolBox.DrawDataBox(ptime(), g, db, -1, false, true,z,h,v);
                }
                // The new edge is flagged as boundary and takes the input segment's shell flag.
                db.AddEdge(db.ie[i].point(0), db.ie[i].point(1), -1, -1, db.ie[i].Shell(), true);
                ILoveDelaunay(g, 2, i);

                DataBox.CleanBaseEdge(true);

                ILoveDelaunay(g, 3, i);
                db.cleanqueued();
                if (Pause()) {
                    showme.info.setText("PSLG segment insert successfully");
                    ToolBox.pause(ptime());
                }
            }
        }
        if (Pause()) {
            showme.baseedge.setText("-");
            ToolBox.ShowPSLG(ptime(), g, db, false, true,z,h,v);
        }
    }

    /**
     * Scans every mesh edge against input segment i. A crossed edge is queued with both of its
     * triangles, and all six edges of those triangles go to sendtoUEQ. An edge with the same
     * endpoints in either order is flagged as boundary with the segment's shell flag and added to
     * the boundary list.
     */
    public void ChechAndQueueIntersectedStuff(Graphics g, int i) {
        int j;
        for (j = 0; j < DataBox.edgequantity; j++) {
            if (ToolBox.IntersectProperly(db.p[db.ie[i].point(0)], db.p[db.ie[i].point(1)], db.p[db.e[j].point(0)],
                                          db.p[db.e[j].point(1)])) {
                needkill = true;
                db.queueedge(j, false);
                if (Pause()) {
                    ToolBox.DrawDataBox(ptime(), g, db, -1, true, true,z,h,v);
                }
                for (int k = 0; k < 2; k++) {
                    db.queueele(k, j, true);
                }

                for (int k = 0; k < 2; k++) {
                    for (int n = 0; n < 3; n++) {
                        db.sendtoUEQ(db.ele[db.e[j].ele[k]].edge[n]);
                    }
                }

            }
            // Matches in either direction, e.g. segment (3,7) matches edge (7,3).
            if ( (db.ie[i].point(0) == db.e[j].point(0) && db.ie[i].point(1) == db.e[j].point(1))
                || (db.ie[i].point(0) == db.e[j].point(1) && db.ie[i].point(1) == db.e[j].point(0))) {
                db.e[j].setShell(db.ie[i].Shell());
                db.e[j].setBoundary(true);
                db.addbe(j);
            }
        }
    }

    /**
     * Set when a triangle outside a shell segment has been queued.
     */
    boolean Found = false;

    /**
     * For each shell input segment, queues the triangle on its outer side, floods outward with
     * OutBoundVirus and removes everything queued; non-shell segments leave the mesh unchanged.
     */
    public void RemoveOutboundTriangle(Graphics g) {
        int i;

        if (Pause()) {
            showme.info.setText("Remove Unwanted Triangles");
        }
        for (i = 0; i < DataBox.inputedgequantity; i++) {

            if (Pause()) {
                ToolBox.DrawEdge(g, -1, db.p, db.ie[i], Color.yellow, ptime(),z,h,v);
            }
            if (db.ie[i].Shell()) {
                // Resets the flood cursor so OutBoundVirus starts at the first queued edge.
                Nbaseedge = 0;
                FindAndQueueOutBound(g, i);
                if (Found) {
                    db.removequeued();
                    if (Pause()) {
                        ToolBox.DrawDataBox(ptime(), g, db, -1, false, true,z,h,v);
                    }
                    Found = false;
                    db.cleanqueued();
                }
                if (Pause()) {
                    ToolBox.DrawDataBox(ptime(), g, db, -1, false, false,z,h,v);
                }
            }
            else {
                if (Pause()) {
                    ToolBox.DrawDataBox(ptime(), g, db, -1, false, true,z,h,v);
                }
            }
        }

        if (Pause()) {
            ToolBox.ShowPSLG(ptime(), g, db, false, true,z,h,v);
        }
    }

    /**
     * Finds the mesh edge matching shell segment i and queues its outer triangle: side 1 when the
     * edge runs the same way as the segment, side 0 when reversed. The scan covers edgequantity +
     * FreeEdgeQuantity slots, skipping free ones, because removed edges leave gaps in the array.
     */
    public void FindAndQueueOutBound(Graphics g, int i) {
        int j;
        for (j = 0; j < db.edgequantity + db.FreeEdgeQuantity; j++) {
            if (!db.isFreeEdge(j)) {
                if (db.e[j].point(0) == db.ie[i].point(0) && db.e[j].point(1) == db.ie[i].point(1)) {
                    if (db.e[j].ele(1) != -1) {
                        Found = true;
                        db.QueueOutBoundEle(j, 1);
                        if (Pause()) {
                            ToolBox.DrawDataBox(ptime(), g, db, -1, true, true,z,h,v);
                        }
                    }
                    // Once the matching edge is found the scan stops; a side of -1 means there is
                    // no triangle there to queue.
                    break;
                }
                else if (db.e[j].point(0) == db.ie[i].point(1) && db.e[j].point(1) == db.ie[i].point(0)) {
                    if (db.e[j].ele(0) != -1) {
                        Found = true;

                        db.QueueOutBoundEle(j, 0);
                        if (Pause()) {
                            ToolBox.DrawDataBox(ptime(), g, db, -1, true, true,z,h,v);
                        }
                    }
                    break;
                }
            }
        }

        OutBoundVirus(g);
    }

    /**
     * Walks queued edges from Nbaseedge while below DataBox.addqe, which is re-read each pass, so
     * edges queued during the walk are also visited. For each edge it queues the side triangle not
     * yet in the queue: side 0 if side 1 is already queued, otherwise side 1, skipping a side of
     * -1.
     */
    public void OutBoundVirus(Graphics g) {
        if (Pause()) {
            showme.info.setText("Active OutBound Virus");
        }
        while (Nbaseedge < DataBox.addqe) {
            if (db.eleexistinq(db.e[db.eq[Nbaseedge].getValue()].ele(+1))) {
                if (db.e[db.eq[Nbaseedge].getValue()].ele(0) != -1) {
                    db.QueueOutBoundEle(db.eq[Nbaseedge].getValue(), 0);
                    if (Pause()) {
                        ToolBox.DrawDataBox(ptime(), g, db, -1, true, true,z,h,v);
                    }
                }
            }
            else {
                if (db.e[db.eq[Nbaseedge].getValue()].ele(+1) != -1) {
                    db.QueueOutBoundEle(db.eq[Nbaseedge].getValue(), 1);
                    if (Pause()) {
                        ToolBox.DrawDataBox(ptime(), g, db, -1, true, true,z,h,v);
                    }
                }
            }
            Nbaseedge++;
        }
    }

    /**
     * Set when the current pass over the boundary edges has split at least one edge.
     */
    boolean redo = false;

    /**
     * Scans the boundary list be and splits each edge whose diametral circle strictly contains a
     * vertex of an adjacent triangle, repeating whole passes until one splits nothing.
     */
    public void TakeCareOfTheEncroachedEdges(Graphics g) {
        if (Pause()) {
            showme.info.setText("Conforming to Delaunay Triangulation");
        }
        redo = false;
        for (int i = 0, k = 0; i < db.bequantity; i++) {
            for (k = 0; k < 2; k++) {
                p[k] = db.e[db.be[i]].point(k);
            }
            if (Pause()) {
                ToolBox.DrawEdge(g, -1, db.p, db.e[db.be[i]], Color.red, ptime(),z,h,v);
                ToolBox.ShineCircle(ptime(), g, db.p[p[0]], db.p[p[1]], Color.red, Color.black,z,h,v);
                ToolBox.DrawDataBox(0, g, db, -1, false, true,z,h,v);
            }
            if (EncroachedByOppositePoint(db.be[i], p)) {
                QueueEncroachedEdge(db.be[i], p);
                redo = true;
                AddPointandDelaunay(g, p, 2);
                // Stays on the same index so the entry at i is tested again after the split.
                i--;
            }
            // once a pass has split something, scan the boundary edges again
            if (i == (db.bequantity - 1) && redo) {
                // The loop increment turns -1 into 0, so reaching the last index with redo set
                // starts a new pass from the first boundary edge.
                i = -1;
                redo = false;
            }
        }
        if (Pause()) {
            ToolBox.ShowPSLG(ptime(), g, db, false, true,z,h,v);
        }
    }

    /**
     * For each existing side triangle, takes the vertex at the same position k as edge j in the
     * triangle's edge list and compares its distance from j's midpoint with the midpoint's
     * distance to d[0], which is half of j's length. Example: endpoints (0,0) and (4,0) give
     * midpoint (2,0) and radius 2, so a vertex at (2,1), 1 away, encroaches. On a hit it also sets
     * etype, Estart, Eend and Eencroach.
     */
    public boolean EncroachedByOppositePoint(int j, int d[]) {
        if (Pause()) {
            showme.info.setText("Encroach test");
        }

        double x = (db.p[d[0]].xy(0) + db.p[d[+1]].xy(0)) / 2;
        double y = (db.p[d[0]].xy(+1) + db.p[d[+1]].xy(+1)) / 2;
        Mypoint mp = new Mypoint(x, y);

        Mypoint show = new Mypoint(0, 0);
        for (int i = 0; i < 2; i++) { //search around the edge
            if (db.e[j].ele(i) != -1) { // if there has the add element.....
                for (int k = 0; k < 3; k++) { // search 3 edges of the element
                    if (j == db.ele[db.e[j].ele(i)].edge(k)) { // matched
                        show = new Mypoint(db.p[db.ele[db.e[j].ele(i)].point(k)].xy(0),
                        		db.p[db.ele[db.e[j].ele(i)].point(k)].xy(1));
                        // Strict comparison: a vertex exactly on the diametral circle does not
                        // count as encroaching.
                        if (ToolBox.distance(mp, show) < ToolBox.distance(mp, db.p[d[0]])) {
                            etype = 0;
                            // If the side at position k+1 is a boundary edge, the split is
                            // measured from the vertex at position k+2 toward the one at k+1.
                            if (db.e[db.ele[db.e[j].ele(i)].edge((k + 1) % 3)].Boundary()) {
                                etype = 1;
                                Estart = db.p[db.ele[db.e[j].ele(i)].point((k + 2) % 3)];
                                Eend = db.p[db.ele[db.e[j].ele(i)].point((k + 1) % 3)];
                                Eencroach = db.p[db.ele[db.e[j].ele(i)].point(k)];
                            }
                            else if (db.e[db.ele[db.e[j].ele(i)].edge((k + 2) % 3)].Boundary()) {
                                etype = 2;
                                Estart = db.p[db.ele[db.e[j].ele(i)].point((k + 1) % 3)];
                                Eend = db.p[db.ele[db.e[j].ele(i)].point((k + 2) % 3)];
                                Eencroach = db.p[db.ele[db.e[j].ele(i)].point(k)];
                            }
                            return true; //encroached !!!
                        }
                        else {
                            // This side's vertex does not encroach, so the other side triangle is
                            // tried.
                            break;
                        }
                    }
                }
            }
        }
        return false; //not encroached
    }

    /**
     * Computes the split point ecp for edge j from etype, then queues j and the cavity around it
     * for removal.
     */
    public void QueueEncroachedEdge(int j, int[] v) {

        // Taken before queueedge so the edge's side triangles and flags are still available to
        // AddPointandDelaunay after removal.
        tempedge = new Edge(v[0], v[1], db.e[j].ele(0), db.e[j].ele(+1), db.e[j].Shell(), db.e[j].Boundary());
        if (etype == 0) {
            double x = (db.p[v[0]].xy(0) + db.p[v[+1]].xy(0)) / 2;
            double y = (db.p[v[0]].xy(+1) + db.p[v[+1]].xy(+1)) / 2;
            ecp = new Mypoint(x, y);

        }
        else if (etype == 1) {
            double l1 = ToolBox.distance(Estart, Eend);
            double l2 = ToolBox.distance(Estart, Eencroach);
            // Puts ecp on the edge at Eencroach's distance from Estart: Estart (0,0), Eend (4,0),
            // Eencroach (1,1) give l1 = 4, l2 ≈ 1.414 and ecp ≈ (1.414, 0).
            double x = Estart.xy(0) + l2 / l1 * (Eend.xy(0) - Estart.xy(0));
            double y = Estart.xy(+1) + l2 / l1 * (Eend.xy(+1) - Estart.xy(+1));
            ecp = new Mypoint(x, y);
            // Reset so the next split uses the midpoint unless another encroachment test sets the
            // rule again.
            etype = 0;
        }
        else if (etype == 2) {
            double l1 = ToolBox.distance(Estart, Eend);
            double l2 = ToolBox.distance(Estart, Eencroach);
            double x = Estart.xy(0) + l2 / l1 * (Eend.xy(0) - Estart.xy(0));
            double y = Estart.xy(+1) + l2 / l1 * (Eend.xy(+1) - Estart.xy(+1));
            ecp = new Mypoint(x, y);
            etype = 0;
        }

        int i;

        // Resets the cursor so NeighborVirus walks the edge queue from its start.
        Nbaseedge = 0;
        db.queueedge(j, true);
        for (i = 0; i < 2; i++) {

            if (db.e[j].ele(i) != -1) {
                db.QueueNeighborEle(db.e[j].ele(i), db.ele[db.e[j].ele(i)]);
                // Each side triangle is queued and becomes the target that the flood tests other
                // triangles against.
                NeighborVirus(db.ele[db.e[j].ele(i)]);
            }
        }
    }

    /**
     * Same walk as OutBoundVirus, but a side triangle is queued only when ToolBox.eleneighbortest
     * accepts it against target, so the cavity grows only as far as that test allows.
     */
    public void NeighborVirus(Element target) {
        if (Pause()) {
            showme.info.setText("Active Neighbor Virus");
            ToolBox.pause(ptime());
        }
        while (Nbaseedge < DataBox.addqe) {
            if (db.eleexistinq(db.e[db.eq[Nbaseedge].getValue()].ele(+1))) {
                if (db.e[db.eq[Nbaseedge].getValue()].ele(0) != -1) {
                    if (ToolBox.eleneighbortest(db.ele[db.e[db.eq[Nbaseedge].getValue()].ele(0)], target)) {
                        db.QueueNeighborEle(db.e[db.eq[Nbaseedge].getValue()].ele(0), target);
                    }
                }
            }
            else {
                if (db.e[db.eq[Nbaseedge].getValue()].ele(+1) != -1) {
                    if (ToolBox.eleneighbortest(db.ele[db.e[db.eq[Nbaseedge].getValue()].ele(+1)], target)) {
                        db.QueueNeighborEle(db.e[db.eq[Nbaseedge].getValue()].ele(+1), target);
                    }
                }
            }
            Nbaseedge++;
        }
    }

    /**
     * Replaces the queued cavity with a new point and refills it. Is = 2 inserts ecp between
     * pts[0] and pts[1] as two half edges that keep the split edge's shell and boundary flags; Is
     * = 3 inserts ccp joined to the triangle vertices pts[0..2]. The new point is queued so the
     * mode-4 fill in ILoveDelaunay can use it, and the queues are cleared at the end.
     */
    public void AddPointandDelaunay(Graphics g, int[] pts, int Is) {
        if (Pause()) {
            showme.info.setText("Add Point and reDelaunay");
        }

        // Queued triangles leave bele before removequeued drops them, so MeshRefinement never pops
        // a triangle that no longer exists.
        if (StartMeshRefinement) {
            BeforeRemoveQueued();
        }
        db.removequeued();
        if (Pause()) {
            ToolBox.DrawDataBox(ptime(), g, db, -1, false, true,z,h,v);
        }

        if (Is == 2) {
            db.AddMypoint(ecp); //add new point
        }
        else if (Is == 3) {
            db.AddMypoint(ccp); //add new point(circumcenter of the bad triangle)
        }

        // The point just added is the last one, at index pointquantity - 1.
        db.queuepoint(db.pointquantity - 1);

        if (Is == 2) {
            // Shell halves carry over the old edge's side triangles; all other halves start with
            // both sides at -1.
            if (tempedge.Shell()) {
                db.AddEdge(pts[0], db.pointquantity - 1, tempedge.ele(0), tempedge.ele(+1), tempedge.Shell(),
                           tempedge.Boundary());
                if (Pause()) {
                    ToolBox.DrawDataBox(ptime(), g, db, 0, false, true,z,h,v);
                }
                db.AddEdge(db.pointquantity - 1, pts[+1], tempedge.ele(0), tempedge.ele(+1), tempedge.Shell(),
                           tempedge.Boundary());
            }
            else {
                db.AddEdge(pts[0], db.pointquantity - 1, -1, -1, tempedge.Shell(), tempedge.Boundary());
                if (Pause()) {
                    ToolBox.DrawDataBox(ptime(), g, db, 0, false, true,z,h,v);
                }
                db.AddEdge(db.pointquantity - 1, pts[+1], -1, -1, tempedge.Shell(), tempedge.Boundary());
            }
        }
        else if (Is == 3) {
            db.AddEdge(pts[0], db.pointquantity - 1, -1, -1, false, false);
            if (Pause()) {
                ToolBox.DrawDataBox(ptime(), g, db, 0, false, true,z,h,v);
            }
            db.AddEdge(pts[+1], db.pointquantity - 1, -1, -1, false, false);
            if (Pause()) {
                ToolBox.DrawDataBox(ptime(), g, db, 0, false, true,z,h,v);
            }
            db.AddEdge(pts[2], db.pointquantity - 1, -1, -1, false, false);
        }

        if (Pause()) {ToolBox.DrawDataBox(ptime(), g, db, 0, false, true,z,h,v);
        }
        ILoveDelaunay(g, 4, -1);
        db.cleanqueued();
        if (Pause()) {
            if (Is == 2) {
                showme.info.setText("Midpoint of the enchoached edge added successfully.");
            }
            else {
                showme.info.setText("Circumcenter of the bad triangle added successfully.");
            }
            ToolBox.pause(ptime());
            ToolBox.DrawDataBox(ptime(), g, db, -1, false, true,z,h,v);

        }

    }

    /**
     * Tests every live triangle, then drains the bad-element queue from its end. A popped triangle
     * has its largest edge flipped when that edge is interior and the vertex across it lies in the
     * triangle's circumcircle; otherwise a point is inserted. Triangles created along the way are
     * tested and may be pushed, so the loop runs until none are left, and the arrays are then
     * compacted.
     */
    public void MeshRefinement(Graphics g) {

        if (Pause()) {
            showme.info.setText("Begin Mesh Refinement");
        }
        // Set before the scan so that triangles created from here on are checked as well.
        StartMeshRefinement = true;
        int i;
        beleQ = 0;
        for (i = 0; i < DataBox.elequantity + DataBox.FreeEleQuantity; i++) {
            if(!db.isFreeEle(i))
                CheckBadEle(i);
        }
        while (beleQ > 0) {
            // Pops before reading bele[beleQ]; FlipEdgeAndQueue does not touch bele, so both reads
            // below see the same triangle.
            beleQ--;
            if (FlipEdgeAndQueue(bele[beleQ], true)) {
                FlipEdge(g, bele[beleQ]);
            }
            else {
                TryInsertPoint(g, bele[beleQ]);
            }
        }

        if (beleQ == 0) {
            IndexReOrder(g);
        }
    }

    /**
     * Takes t's largest edge, with the index j from ToolBox.FindLargestEdge selecting both the
     * edge and the vertex p at the same position. Unless that edge is a boundary edge, it tests
     * whether the vertex across it lies in t's circumcircle, and with queue set a positive test
     * also queues the flip. It leaves t's coordinates in pp for TryInsertPoint.
     */
    public static boolean FlipEdgeAndQueue(int t, boolean queue) {
        int j,k,l,e,p;
        for (j = 0; j < 3; j++) {
            pp[j] = new Mypoint(db.p[db.ele[t].point[j]].xy(0), db.p[db.ele[t].point[j]].xy(+1));
        }
        j = ToolBox.FindLargestEdge(pp);
        e = db.ele[t].edge[j];
        p = db.ele[t].point[j];
        if (db.e[e].Boundary()) { //if large edge is boundary,return false
            return (false);
        }
        // The neighbor k is whichever side of e is not t.
        if (db.e[e].ele[0] == t) {
            k = db.e[e].ele[+1];
        }
        else {
            k = db.e[e].ele[0];
        }
        //doing in-circle test for circle of triangle "t" and the point opposite of edge "e"

        for (l = 0; l < 3; l++) {
            // The neighbor's vertex off edge e is the one the flip would connect to p.
            if (db.ele[k].point[l] != db.e[e].point[0] && db.ele[k].point[l] != db.e[e].point[+1]) {
                return (CheckFlipableAndQueue(t, e, p, db.ele[k].point[l],
                                          new Mypoint(db.p[db.ele[k].point[l]].xy(0), db.p[db.ele[k].point[l]].xy(+1)),
                                          queue));
            }
        }
        return (false);
    }

    /**
     * Tests mp against t's circumcircle; only a positive result, with queue set, queues the flip
     * through QFlipAddEdge.
     */
    public static boolean CheckFlipableAndQueue(int t, int e, int p, int p2, Mypoint mp, boolean queue) {

        if (ptime() != 0) {
            showme.info.setText("Incircle test");
        }
        if (ToolBox.InsideCircle(db.p[db.ele[t].point[0]],
                                 db.p[db.ele[t].point[+1]],
                                 db.p[db.ele[t].point[2]], mp)) {
            if (queue) {
                QFlipAddEdge(t, e, p, p2);
            }
            return (true);
        }
        else {
            return (false);
        }

    }

    /**
     * Queues edge e and both of its triangles for removal, sends their edges to sendtoUEQ, and
     * adds the other diagonal p–p2 with both sides at -1 for ILoveDelaunay to fill.
     */
    public static void QFlipAddEdge(int t, int e, int p, int p2) {
        int k, l;
        db.queueedge(e, false);
        for (k = 0; k < 2; k++) {
            db.queueele(k, e, true);
        }
        for (k = 0; k < 2; k++) {
            for (l = 0; l < 3; l++) {
                db.sendtoUEQ(db.ele[db.e[e].ele[k]].edge[l]);
            }
        }
        db.AddEdge(p, p2, -1, -1, false, false);

    }

    /**
     * Carries out the flip FlipEdgeAndQueue queued: removes the affected triangles from bele,
     * deletes them and refills in mode 4.
     */
    public void FlipEdge(Graphics g, int t) {
        int k;
        if (Pause()) {
            showme.info.setText("Flip Edge");
            ToolBox.pause(ptime());
            for (k = 0; k < 3; k++) {
                pp[k] = db.p[db.ele[t].point[k]];
            }
            ToolBox.DrawElement(ptime(), g, pp, t, 1.0, Color.yellow, true,z,h,v,false);
        }
        BeforeRemoveQueued();
        db.removequeued();
        if (Pause()) {
            ToolBox.DrawDataBox(ptime(), g, db, -1, false, true,z,h,v);
        }
        ILoveDelaunay(g, 4, -1);
        db.cleanqueued();

    }

    Int te = new Int(0);

    /**
     * Refines triangle t by its circumcenter ccp unless ccp conflicts with a boundary edge. A
     * boundary edge is split at its midpoint when the segment from ccp to t's vertex 0 or 1
     * crosses it. It is also split when ccp lies inside its diametral circle, the lines from t's
     * vertices to its endpoints cross no boundary edge, and ccp is not on a side of the edge that
     * has no triangle. With no split, ccp is inserted unless t's largest edge is a boundary edge
     * with ccp not on its left, in which case that edge is split.
     */
    public void TryInsertPoint(Graphics g, int t) {
        int i, k, l, p2,p1;
        for (k = 0; k < 3; k++) {
            p[k] = db.ele[t].point(k);
        }

        ccp = ToolBox.FindCircumCenter(db.p[db.ele[t].point[0]], db.p[db.ele[t].point[+1]], db.p[db.ele[t].point[2]]);

        if (Pause()) {
            ToolBox.DrawElement(ptime(), g, pp, t, 1.0, Color.yellow, true,z,h,v,false);
        }

        // Becomes 0 as soon as any boundary edge has been split.
        l = 1;

        // only the boundary edges present before splitting are checked
        int bequantity = db.bequantity;
        for (i = 0; i < bequantity; i++) {
        	p1 = db.e[db.be[i]].point(0);
            p2 = db.e[db.be[i]].point(+1);

            double x = (db.p[p1].xy(0) + db.p[p2].xy(0)) / 2;
            double y = (db.p[p1].xy(+1) + db.p[p2].xy(+1)) / 2;
            // QueueEncroachedEdge recomputes the same midpoint, since etype is 0 whenever no
            // encroachment test is pending.
            ecp = new Mypoint(x, y);

            if (ToolBox.IntersectProperly(db.p[p1], db.p[p2], ccp, db.p[db.ele[t].point[0]])
                || ToolBox.IntersectProperly(db.p[p1], db.p[p2], ccp, db.p[db.ele[t].point[+1]])) {

                l = 0;
                SplitEdges(g, t, db.be[i]);
            }
            else {
                // Strict test against the radius. Example: edge (0,0)-(4,0) gives ecp (2,0) and
                // radius 2, so ccp at (3,1), about 1.41 away, lies inside.
                if (ToolBox.distance(ecp, ccp) < ToolBox.distance(ecp, db.p[p1])
                    && !BEintersect(new Edge(db.ele[t].point[0], p1), new Edge(db.ele[t].point[+1], p2)) &&
                    !(ToolBox.Left(db.p[p1], db.p[p2], ccp) && db.e[db.be[i]].ele[0] == -1) &&
                    !(ToolBox.Left(db.p[p2], db.p[p1], ccp) && db.e[db.be[i]].ele[+1] == -1)) {
                    l = 0;
                    SplitEdges(g, t, db.be[i]);
                }
            }
        }
        if (l != 0) {
            // pp still holds t's vertices from FlipEdgeAndQueue, because no split ran in this
            // call.
            k = db.ele[t].edge[ToolBox.FindLargestEdge(pp)];
            for (i = 0; i < 2; i++) {
                IP[i].setValue(db.e[k].point[i]);
            }

            // An interior largest edge, or ccp to its left, lets InsertPoint place ccp; otherwise
            // that boundary edge is split instead.
            if (ToolBox.Left(db.p[IP[0].getValue()], db.p[IP[+1].getValue()], ccp) || !db.e[k].Boundary()) {
                InsertPoint(g, ccp, t);
            }
            else {
                SplitBoundaryEdge(g, k, ccp, t,z,h,v);
            }
        }

    }

    /**
     * True when ToolBox.IntersectProperly reports either edge crossing any boundary edge; callers
     * use it to check that a candidate point sees both ends of a base edge.
     */
    public static boolean BEintersect(Edge e1, Edge e2) {
        int i;
        for (i = 0; i < db.bequantity; i++) {
            if (ToolBox.IntersectProperly(db.p[e1.point(0)], db.p[e1.point(1)], db.p[db.e[db.be[i]].point(0)],
                                          db.p[db.e[db.be[i]].point(1)])
                ||
                ToolBox.IntersectProperly(db.p[e2.point(0)], db.p[e2.point(1)], db.p[db.e[db.be[i]].point(0)],
                                          db.p[db.e[db.be[i]].point(1)])) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * Splits boundary edge i (t is not read): copies its endpoints into p, queues the cavity and
     * inserts the split point in mode 2.
     */
    public void SplitEdges(Graphics g, int t, int i) {
        int k;
        for (k = 0; k < 2; k++) {
            p[k] = db.e[i].point(k);
        }

        if (Pause()) {
            ToolBox.DrawPoint(g, -1, ccp, Color.red,z,h,v);
            ToolBox.DrawEdge(g, -1, db.p, db.e[i], Color.red, ptime(),z,h,v);
            ToolBox.ShineCircle(ptime(), g, db.p[p[0]], db.p[p[+1]], Color.red, Color.black,z,h,v);
            ToolBox.pause(ptime());
            ToolBox.DrawDataBox(ptime(), g, db, -1, false, true,z,h,v);

        }

        QueueEncroachedEdge(i, p);
        AddPointandDelaunay(g, p, 2);

    }

    /**
     * Same split as SplitEdges, applied to edge k; p1 and the view parameters are only used for
     * drawing.
     */
    public void SplitBoundaryEdge(Graphics g, int k, Mypoint p1, int t,double z,double h,double v) {
        int i;

        for (i = 0; i < 2; i++) {
            p[i] = db.e[k].point(i);
        }

        if (Pause()) {
            ToolBox.DrawPoint(g, -1, p1, Color.red,z,h,v);
            ToolBox.DrawEdge(g, -1, db.p, db.e[k], Color.red, ptime(),z,h,v);
            ToolBox.ShineCircle(ptime(), g, db.p[p[0]], db.p[p[+1]], Color.red, Color.black,z,h,v);
            ToolBox.pause(ptime());
            ToolBox.DrawDataBox(ptime(), g, db, -1, false, true,z,h,v);

        }

        QueueEncroachedEdge(k, p);

        AddPointandDelaunay(g, p, 2);

    }

    /**
     * Locates the triangle across t's largest edge on M's side, queues t against it and floods
     * from t. It then inserts ccp, joined to t's vertices held in p; M only guides the location.
     */
    public void InsertPoint(Graphics g, Mypoint M, int t) {

        Int Op = new Int(0);
        PointLocate(g, Op, t, M);

        db.QueueNeighborEle(t, db.ele[Op.getValue()]);
        // Cursor reset so the flood starts at the first queued edge.
        Nbaseedge = 0;
        NeighborVirus(db.ele[t]);

        if (Pause()) {
            ToolBox.DrawDataBox(ptime(), g, db, -1, false, true,z,h,v);

        }

        AddPointandDelaunay(g, p, 3);
    }

    /**
     * Writes to Op1 the side triangle of t's largest edge on M's side: side 0 when M is left of
     * the edge's direction, side 1 otherwise. A local pp keeps the shared scratch array unchanged.
     */
    public static void PointLocate(Graphics g, Int Op1, int t, Mypoint M) {
        int k, l;
        Mypoint pp[] = new Mypoint[3];

        for (k = 0; k < 3; k++) {
            pp[k] = new Mypoint(db.p[db.ele[t].point[k]].xy(0), db.p[db.ele[t].point[k]].xy(+1));
        }
        k = ToolBox.FindLargestEdge(pp);
        l = db.ele[t].edge[k];
        if (ToolBox.Left(db.p[db.e[l].point[0]], db.p[db.e[l].point[+1]], M)) {
            Op1.setValue(db.e[l].ele[0]);
        }
        else {
            Op1.setValue(db.e[l].ele[+1]);
        }
    }

    /**
     * Orients a shell edge for the mode-4 fill, opposite to CacheEndPoint: if side 0 is empty, a
     * gets point 1 and b gets point 0.
     */
    public static void CacheEndPointForShellEdge(Edge e1, Int a, Int b) {

        if (e1.ele(0) == -1) {
            a.setValue(e1.point(1));
            b.setValue(e1.point(0));
        }
        else {
            a.setValue(e1.point(0));
            b.setValue(e1.point(1));
        }
    }

    /**
     * Pushes t onto bele when an angle or its area fails the DataBox limits, then moves it to its
     * sorted place; bele grows first when the index t reaches its length.
     */
    public static void CheckBadEle(int t) {
        int i;

        if (t >= maxbele) {
            IncreaseBeleArray(t);
        }

        for (i = 0; i < 3; i++) {
            pp[i] = new Mypoint(db.p[db.ele[t].point[i]].xy(0), db.p[db.ele[t].point[i]].xy(+1));
        }

        for (i = 0; i < 3; i++) {
            ee[i] = db.e[db.ele[t].edge[i]];
        }

        if (ToolBox.BadAngle(pp, ee, DataBox.minAngle) || ToolBox.BadArea(pp, DataBox.maxArea)) {
            bele[beleQ] = t; //put into bad element Queue
            beleQ++;
            ReorderBadEle();
        }
    }

    /**
     * One insertion step: moves the newest entry toward the front while its ToolBox.CrossProduct
     * value is smaller than the entry before it. Example: values [2, 5, 9] with a new 4 become [2,
     * 4, 5, 9].
     */
    public static void ReorderBadEle() {
        int i, k, l;

        Mypoint ta[] = new Mypoint[3];
        Mypoint tb[] = new Mypoint[3];
        i = beleQ - 1;
        k = 0;
        while (k ==0 && i > 0) {
            for (int j = 0; j < 3; j++) {
                ta[j] = new Mypoint(db.p[db.ele[bele[i]].point[j]].xy(0), db.p[db.ele[bele[i]].point[j]].xy(+1));
            }
            for (int j = 0; j < 3; j++) {
                tb[j] = new Mypoint(db.p[db.ele[bele[i - 1]].point[j]].xy(0), db.p[db.ele[bele[i - 1]].point[j]].xy(+1));
            }
            if (ToolBox.CrossProduct(ta[0], ta[1], ta[2]) <
                ToolBox.CrossProduct(tb[0], tb[1], tb[+2])) {
                l = bele[i];
                bele[i] = bele[i - 1];
                bele[i - 1] = l;
                i--;
            }
            else {
                k = 1;
            }
        }

    }

    /**
     * Takes each queued element out of bele, shifting later entries down so the order holds; the
     * search breaks after the first match for each element.
     */
    public void BeforeRemoveQueued() {
        int i, j, k;
        for (i = 0; i < db.addqele; i++) {
            for (j = 0; j < beleQ; j++) {
                if (bele[j] == db.eleq[i].getValue()) {
                    for (k = j; k < beleQ - 1; k++) {
                        bele[k] = bele[k + 1];
                    }
                    beleQ--;
                    break;
                }
            }
        }
    }

    /**
     * Reallocates bele with length JMsetup.larray + t, fills it with -1 and copies the first t
     * entries.
     */
    public static void IncreaseBeleArray(int t) {
        int i, d[];
        maxbele = JMsetup.larray + t;
        d = new int[maxbele];
        for (i = 0; i < maxbele; i++) {
            d[i] = -1;
        }
        System.arraycopy(bele, 0, d, 0, t);
        bele = d;

    }

    /**
     * Edges are compacted first, and FreeEdgeQuantity is zeroed before the element pass because
     * RemoveFreeElement renumbers only the first edgequantity edges.
     */
    public void IndexReOrder(Graphics g) {

        RemoveFreeEdge(g);
        db.FreeEdgeQuantity = 0;
        RemoveFreeElement();
        db.FreeEleQuantity = 0;
    }

    /**
     * Deletes each free edge slot by shifting later edges down one, then decrements every larger
     * edge index in the boundary list, in live elements and in the remaining free list. The shift
     * bound drops by one per removal: with 10 edges and 2 free slots, the first pass shifts up to
     * index 10, the second up to 9.
     */
    public void RemoveFreeEdge(Graphics g) {
        int i, j, k;

        for (i = 0; i < db.FreeEdgeQuantity; i++) {
            for (j = db.FreeEdge[i]; j < db.edgequantity + db.FreeEdgeQuantity - i - 1; j++) {
                db.e[j] = new Edge(db.e[j + 1].point(0), db.e[j + 1].point(+1), db.e[j + 1].ele(0), db.e[j + 1].ele(+1),
                                   db.e[j + 1].Shell(), db.e[j + 1].Boundary());
            }
            for (j = 0; j < db.bequantity; j++) {
                if (db.be[j] > db.FreeEdge[i]) {
                    db.be[j] = db.be[j] - 1;
                }
            }
            // Element slots up to elequantity + FreeEleQuantity are scanned because free elements
            // are still in place at this point.
            for (j = 0; j < db.elequantity + db.FreeEleQuantity; j++) {
                if (!db.isFreeEle(j)) {
                    for (k = 0; k < 3; k++) {
                        if (db.ele[j].edge(k) > db.FreeEdge[i]) {
                            db.ele[j].UpdateEdge(k, db.ele[j].edge(k) - 1);
                        }
                    }
                }
            }

            // Later free indices above the removed slot moved down with the shift.
            for (j = i + 1; j < db.FreeEdgeQuantity; j++) {
                if (db.FreeEdge[j] > db.FreeEdge[i]) {
                    db.FreeEdge[j] = db.FreeEdge[j] - 1;
                }
            }

        }
    }

    /**
     * Compacts elements the same way: shifts later elements down, decrements larger element
     * references on edges (a side of -1 is never larger), and adjusts the later free indices.
     */
    public void RemoveFreeElement() {
        int i, j, k;
        for (i = 0; i < db.FreeEleQuantity; i++) {
            for (j = db.FreeEle[i]; j < db.elequantity + db.FreeEleQuantity - i - 1; j++) {
                db.ele[j] = new Element(db.ele[j + 1].point(0), db.ele[j + 1].point(+1), db.ele[j + 1].point(2),
                                        db.ele[j + 1].edge(0), db.ele[j + 1].edge(+1), db.ele[j + 1].edge(2));
            }
            for (j = 0; j < db.edgequantity; j++) {
                for (k = 0; k < 2; k++) {
                    if (db.e[j].ele(k) > db.FreeEle[i]) {
                        db.e[j].UpdateEle(k, db.e[j].ele(k) - 1);

                    }
                }
            }

            for (j = i + 1; j < db.FreeEleQuantity; j++) {
                if (db.FreeEle[j] > db.FreeEle[i]) {
                    db.FreeEle[j] = db.FreeEle[j] - 1;
                }
            }
        }
    }

    boolean circumcircle = false;

    /**
     * Fills triangles off each queued base edge in BEQ. Mode k picks the candidates: 1 all
     * vertices, 2 and 3 queued points left or right of input segment n, 4 queued points for a
     * cavity refill. Each side still at -1 is completed, while in mode 4 shell edges use the shell
     * orientation instead. BEQQuantity is re-read each pass, so base edges queued during the loop
     * are processed before the queue is reset.
     */
    public void ILoveDelaunay(Graphics g, int k, int n) {
        circumcircle = false;

        for (cbs = 0; cbs < db.BEQQuantity; cbs++) {
            if (Pause()) {
                showme.baseedge.setText(String.valueOf(db.BEQ[cbs]));
            }

            if (k != 4 || !db.e[db.BEQ[cbs]].Shell()) {
                if (db.e[db.BEQ[cbs]].ele(0) == -1) {
                    if (Pause()) {
                        showme.info.setText("Delaunay left-hand side of base edge");
                        ToolBox.pause(ptime());
                    }
                    // CacheEndPoint picks the direction from whether side 0 is still empty at the
                    // time of the call.
                    CompleteLeftFace(k, g, cbs, n);
                }
                if (db.e[db.BEQ[cbs]].ele(+1) == -1) {
                    if (Pause()) {
                        showme.info.setText("Delaunay right-hand side of base edge");
                        ToolBox.pause(ptime());
                    }
                    CompleteLeftFace(k, g, cbs, n);
                }

            }
            else {
                CompleteLeftFace(k, g, cbs, -2);

            }

        }

        if (Pause()) {
            ToolBox.DrawDataBox(ptime(), g, db, -1, false, true,z,h,v);
        }
        DataBox.CleanBaseEdge(false);
    }

    /**
     * Completes the empty side of base edge BEQ[cbs]: orients it as IP→p3, takes the first
     * candidate on its left and improves it by in-circle tests. If other points lie on the final
     * circle, they are sorted with P3, p3 and IP around IP and fanned into triangles; otherwise
     * one triangle (P3, IP, p3) is added on the base edge. During refinement each new triangle is
     * checked with CheckBadEle.
     */
    public void CompleteLeftFace(int k, Graphics g, int cbs, int n) {
        int l, P3 = 0;
        Int ip = new Int(0);
        Int IP = new Int(0);
        Int p3 = new Int(0);

        if (n == -2) {
            CacheEndPointForShellEdge(db.e[db.BEQ[cbs]], IP, p3);
        }
        else {
            CacheEndPoint(g, db.BEQ[cbs], IP, p3, n);
        }
        l = FindLeft(g, k, IP.getValue(), p3.getValue(), ip, n);
        //check point on circle of triangle "t" ,if position on circle,
        //the point on circle with the triangle"t" will be COPLANAR
        if (l < db.pointquantity) {

            if (Pause()) {
                ToolBox.DrawDataBox(ptime(), g, db, cbs, false, false,z,h,v);
                ToolBox.DrawCircle(ptime(), g, db.p[IP.getValue()], db.p[p3.getValue()], db.p[l], Color.green,z,h,v);
                ToolBox.ShinePoint(g, l, db.p[l], Color.red, Color.yellow, ptime(),z,h,v);
                ToolBox.DrawCircle(ptime(), g, db.p[IP.getValue()], db.p[p3.getValue()], db.p[l], Color.black,z,h,v);
                ToolBox.DrawDataBox(ptime(), g, db, cbs, false, false,z,h,v);
            }
            // The search starts after the first candidate l, which is the initial best.
            P3 = FindDelaunayPoint(k, g, IP.getValue(), p3.getValue(), l + 1, db.pointquantity, ip, n);
            if (CCPointQ != 0) {
// srt CCP Point Accroding to given point;
                CCPoint[CCPointQ] = P3;
                CCPointQ++;
                chcekCCP();
                CCPoint[CCPointQ] = p3.getValue();
                CCPointQ++;
                chcekCCP();
                CCPoint[CCPointQ] = IP.getValue();
                CCPointQ++;
                chcekCCP();
                CCPCounterclockwise();
//add new element
                int jkk;
                // Fan around IP: with CCPointQ = 4 (one extra cocircular point plus P3, p3 and
                // IP), jkk takes 0 and 1 and makes (IP, C[2], C[1]) and (IP, C[1], C[0]).
                for (jkk = 0; jkk < CCPointQ - 2; jkk++) {
                    l = db.AddElement(CCPoint[CCPointQ - 1], CCPoint[CCPointQ - (jkk + 2)],
                                      CCPoint[CCPointQ - (jkk + 3)], -1);
                    if (StartMeshRefinement) {
                        CheckBadEle(l);
                    }

                }
            }
            else {
                l = db.AddElement(P3, IP.getValue(), p3.getValue(), db.BEQ[cbs]);
                if (StartMeshRefinement) {
                    CheckBadEle(l); //input triangle
                }

            }

        }
        if (Pause()) {
            ToolBox.DrawDataBox(ptime(), g, db, cbs, false, false,z,h,v);

        }
    }

    /**
     * Orients base edge k for the left-side search: point 0 to point 1 when side 0 is empty,
     * reversed otherwise. For edge 0 with side 0 empty, a mode-1 search finding no vertex on the
     * left flips the direction, so the seed edge is filled from the side that has vertices.
     */
    public static void CacheEndPoint(Graphics g, int k, Int IP, Int p3, int n) {

        if (db.e[k].ele(0) == -1) {
            IP.setValue(db.e[k].point(0));
            p3.setValue(db.e[k].point(+1));
            if (k == 0) {
                Int e = new Int(0);
                if (FindLeft(g, 1, IP.getValue(), p3.getValue(), e, n) == db.pointquantity) {
                    IP.setValue(db.e[k].point(+1));
                    p3.setValue(db.e[k].point(0));
                }
            }
        }
        else {
            IP.setValue(db.e[k].point(+1));
            p3.setValue(db.e[k].point(0));
        }
    }

    /**
     * Returns the first point left of IP→p3 that meets the mode's rule, or pointquantity when none
     * does. Mode 1 scans all vertices; the others scan queued points pq and set ce to the position
     * after the hit, where FindDelaunayPoint continues. Mode 2 also needs the point left of input
     * segment n, mode 3 right of it, and any other mode a point LeftButNotAlmostLeft accepts that
     * reaches IP and p3 without crossing a boundary edge.
     */
    public static int FindLeft(Graphics g, int e, int IP, int p3, Int ce, int n) {

        int OP = db.pointquantity;
        int temp = 0;
        if (ptime() != 0) {
            showme.info.setText("Find left point and in circle test");
        }

        if (e == 1) {
            for (int i = 0; i < DataBox.pointquantity; i++) {
                if (i != IP && i != p3) {
                    if (ToolBox.Left(db.p[IP], db.p[p3], db.p[i])) {
                        OP = i;
                        break;
                    }
                }
            }
        }
        else {
            for (int i = 0; i < db.addqp; i++) {
                if (db.pq[i].getValue() != IP && db.pq[i].getValue() != p3) {
                    if (e == 2) {
                        if (ToolBox.Left(db.p[db.ie[n].point[0]], db.p[db.ie[n].point[+1]],
                                         db.p[db.pq[i].getValue()])) {
                            if (ToolBox.Left(db.p[IP], db.p[p3], db.p[db.pq[i].getValue()])) {
                                OP = db.pq[i].getValue();
                                ce.setValue(i + 1);
                                break;
                            }
                        }
                    }
                    else if (e == 3) {
                        if (ToolBox.Left(db.p[db.ie[n].point[+1]], db.p[db.ie[n].point[0]], db.p[db.pq[i].getValue()])) {
                            if (ToolBox.Left(db.p[IP], db.p[p3], db.p[db.pq[i].getValue()])) {
                                OP = db.pq[i].getValue();
                                ce.setValue(i + 1);
                                break;
                            }
                        }
                    }
                    else if (ToolBox.LeftButNotAlmostLeft(db.p[IP], db.p[p3], db.p[db.pq[i].getValue()])) {
                        if (BEintersect(new Edge(db.pq[i].getValue(), IP), new Edge(db.pq[i].getValue(), p3))) {
                            temp++;
                        }
                        if (temp == 0) {
                            OP = db.pq[i].getValue();
                            ce.setValue(i + 1);
                            break;
                        }
                        // Reset so a rejected point does not block later candidates.
                        temp = 0;
                    }
                }
            }
        }
        return (OP);
    }

    /**
     * Swaps neighboring entries among the first CCPointQ - 1 while ToolBox.CrossProduct with the
     * last entry (IP) first is positive, stepping back after each swap. Afterwards every
     * consecutive pair gives a non-positive value, so the fan in CompleteLeftFace turns one way.
     */
    public void CCPCounterclockwise() {
        int i, j, k;
        for (i = 0; i < CCPointQ - 2; i++) {
            j = i;
            while (ToolBox.CrossProduct(db.p[CCPoint[CCPointQ - 1]],
                                        db.p[CCPoint[j]], db.p[CCPoint[j + 1]]) > 0) {
                k = CCPoint[j];
                CCPoint[j] = CCPoint[j + 1];
                CCPoint[j + 1] = k;
                if (j > 0) {
                    j = j - 1;
                }
            }
        }
    }

    /**
     * Keeps the best point in P, starting at OP - 1 (the first candidate), and lets
     * LeftandIncircle replace it. Mode 1 scans vertices OP to P3 - 1, while the other modes scan
     * queued points from ce with the same side-of-segment filter as FindLeft. The cocircular
     * buffer is emptied first.
     */
    public int FindDelaunayPoint(int k, Graphics g, int IP, int p3, int OP, int P3, Int ce, int n) {
        int i;
        Int P = new Int(OP - 1);
        OldPoint.setValue( -1);
        CCPointQ = 0;
        if (k == 1) {
            for (i = OP; i < P3; i++) {
                if (i != IP && i != p3) {
                    LeftandIncircle(1, g, IP, p3, i, P);
                }
            }
        }
        else {
            for (i = ce.getValue(); i < db.addqp; i++) {
                if (db.pq[i].getValue() != IP && db.pq[i].getValue() != p3) {
                    if (k == 2) {
                        if (ToolBox.Left(db.p[db.ie[n].point[0]], db.p[db.ie[n].point[+1]], db.p[db.pq[i].getValue()])) {
                            LeftandIncircle(2, g, IP, p3, db.pq[i].getValue(), P);
                        }
                    }
                    else if (k == 3) {
                        if (ToolBox.Left(db.p[db.ie[n].point[+1]], db.p[db.ie[n].point[0]], db.p[db.pq[i].getValue()])) {
                            LeftandIncircle(3, g, IP, p3, db.pq[i].getValue(), P);
                        }
                    }
                    else {
                        LeftandIncircle(4, g, IP, p3, db.pq[i].getValue(), P);
                    }
                }
            }
        }
        return (P.getValue());
    }

    /**
     * If point i is left of IP→p3 and inside or on the circle through IP, p3 and P, it becomes the
     * new P; in mode 4 this also requires i to reach IP and p3 without crossing a boundary edge.
     * The replaced point is kept in CCPoint when it lies on the new circle; otherwise the buffer
     * is emptied, since its points were cocircular only with the old best.
     */
    public void LeftandIncircle(int k, Graphics g, int IP, int p3, int i, Int P) {

        if (ptime() != 0) {
            showme.info.setText("Incircle test");
        }
        if (ToolBox.Left(db.p[IP], db.p[p3], db.p[i])) {
            if (ToolBox.InOrOnCircle(db.p[IP], db.p[p3],
                                     db.p[P.getValue()],
                                     db.p[i])) {
                if (k == 4) {
                    if (!BEintersect(new Edge(i, IP), new Edge(i, p3))) {
                        OldPoint.setValue(P.getValue());
                        P.setValue(i);
                        if (ptime() != 0) {
                            showme.info.setText("Incircle test");
                        }
                        if (ToolBox.OnCircle(db.p[IP], db.p[p3],
                                             db.p[P.getValue()], db.p[OldPoint.getValue()])) {
                            CCPoint[CCPointQ] = OldPoint.getValue();
                            CCPointQ++;
                            chcekCCP();
                        }
                        else {
                            CCPointQ = 0;
                        }

                    }
                }
                else {

                    OldPoint.setValue(P.getValue());
                    P.setValue(i);
                    if (ptime() != 0) {
                        showme.info.setText("Incircle test");
                    }
                    if (ToolBox.OnCircle(db.p[IP], db.p[p3],
                                         db.p[P.getValue()], db.p[OldPoint.getValue()])) {
                        CCPoint[CCPointQ] = OldPoint.getValue();
                        CCPointQ++;
                        chcekCCP();
                    }
                    else {
                        CCPointQ = 0;
                    }

                }
                if (Pause()) {
                    ToolBox.DrawCircle(ptime(), g, db.p[IP], db.p[p3], db.p[i], Color.green,z,h,v);
                    ToolBox.ShinePoint(g, i, db.p[i], Color.blue, Color.yellow, ptime(),z,h,v);
                    ToolBox.DrawCircle(ptime(), g, db.p[IP], db.p[p3], db.p[i], Color.black,z,h,v);

                }
            }
        }
    }

    /**
     * Grows CCPoint by JMsetup.ccplimit when full; it is called after each append so the next
     * write has room. Example: with a limit of 10, the tenth append grows the array to 20.
     */
    public void chcekCCP() {
        if (CCPointQ == maxCCPointQ) {
            maxCCPointQ += JMsetup.ccplimit;
            int d[] = new int[maxCCPointQ];

            System.arraycopy(CCPoint, 0, d, 0, CCPointQ);
            CCPoint = d;
        }
    }

}
