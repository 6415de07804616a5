/*
 * Stores a triangle mesh in shared static arrays and manages the work queues used to cut a cavity
 * out of the mesh and fill it again. Callers queue elements, edges and points through
 * QueueNeighborEle or QueueOutBoundEle, with duplicates dropped. removequeued then pushes the
 * queued indices onto the free lists and detaches the elements from their edges. AddElement builds
 * replacement triangles in freed slots, or at the end of the arrays when none are free. Its edges
 * are found or created by SetEdge and AddOrUpdateEdge, which search the base edge queue from
 * DrawDelaunay.cbs onward and then the uncertain edge queue. The constructor resets all of this
 * static state, so every instance and static method works on the same arrays.
 */
package garrevia;

class DataBox {
   static double maxArea = 600;
   static double minAngle = 25;
   /**
    * Each max field is the capacity of its matching array; IncreaseArray compares the matching
    * count against it and grows only the arrays that are full.
    */
   static int maxp,maxe,maxele,maxbe,maxbeq,maxfele,maxfe,maxueq,maxaddqele,maxaddqe,maxaddqp;
   static int pointquantity,edgequantity,elequantity,inputedgequantity,addqp,addqe,addqele;
   static Mypoint[] p; 
   static Edge[] e,ie;
   static Element[] ele;
   static Int[] eq,eleq,pq;  // for cavity search: edge-queue, element-queue, point-queue
   static int[] be; // boundary-queue
   static int bequantity;
   /**
    * FreeEle and FreeEdge are stacks of released indices, reused last-in first-out by AddElement
    * and AddEdge; BEQ receives every edge AddEdge creates.
    */
   static int[] FreeEle,FreeEdge,BEQ,UEQ;
   /**
    * FreeBE holds only the slot most recently freed by Removebe, not a list.
    */
   static int FreeEleQuantity,FreeEdgeQuantity,FreeBE,FreeBEQuantity,BEQQuantity,UEQQuantity;
   public DataBox(int x,Mypoint[] pts,int y,Edge[] ed)
   { 
      inputedgequantity = y;
      ie = new Edge[y]; 
      System.arraycopy(ed,0,ie,0,y);      
      pointquantity = x;
      // Point capacity is at least x so that copying all x input points fits.
      if (x>JMsetup.plimit) { maxp = x; }
      else { maxp = JMsetup.plimit; }
      p = new Mypoint[maxp]; 
      System.arraycopy(pts,0,p,0,x);
      elequantity = 0;
      maxele = JMsetup.elelimit;
      ele = new Element[maxele];
      edgequantity = 0;
      maxe = JMsetup.elimit;
      e = new Edge[maxe];     
      BEQQuantity = 0;
      maxbeq = JMsetup.sarray;
      BEQ = new int[maxbeq];
      bequantity = 0;
      // With 5 input edges and elimit at 10, be starts at sarray entries; with 20 input edges it
      // starts at exactly 20.
      if (y>JMsetup.elimit) { maxbe = y; }
      else { maxbe = JMsetup.sarray; }
      be = new int[maxbe];
      UEQQuantity = 0;
      maxueq = JMsetup.sarray;
      UEQ = new int[maxueq];
      FreeEdgeQuantity = 0;
      maxfe = JMsetup.sarray;
      FreeEdge = new int[maxfe];
      FreeEleQuantity = 0;
      maxfele = JMsetup.sarray;
      FreeEle = new int[maxfele];
      FreeBEQuantity = 0;
      addqp = 0; 
      maxaddqp = JMsetup.sarray; 
      pq = new Int[maxaddqp];
      addqe = 0; 
      maxaddqe = JMsetup.sarray; 
	  eq = new Int[maxaddqe];
      addqele = 0; 
      maxaddqele = JMsetup.sarray; 
      eleq = new Int[maxaddqele];            
   }
   public static void CleanBaseEdge(boolean x)
   {
      // Passing true keeps only BEQ[0]; false empties the queue.
      if (x==true)
         BEQQuantity=1;
      else
         BEQQuantity=0;
   }
   public static boolean isFreeBE(int x)
   { 
      if (x==FreeBE) { return true; }
      else { return false; }
   }
   public static boolean isFreeEdge(int x)
   {
      for (int i=0;i<FreeEdgeQuantity;++i)
         if (x==FreeEdge[i])
            return true;
      return false;
   }
   public static boolean isFreeEle(int x)
   {
      for (int i=0;i<FreeEleQuantity;++i)
         if (x==FreeEle[i])
            return true;
      return false;
   }
   public void cleanUEQ()
   {
      UEQQuantity=0;
   } 
   public void sendtoUEQ(int x)
   {
      if (UEQQuantity==maxueq)
      {
         IncreaseArray();
      }
      UEQ[UEQQuantity]=x;
      UEQQuantity++;
      // The new entry is counted first and then uncounted if an equal value already sits before
      // it, so UEQ keeps distinct edge indices.
      for (int i=0;i<UEQQuantity-1;++i)
      {
         if (UEQ[i]==x)
            UEQQuantity--;
      }
   }
   /**
    * x is a position in UEQ, not an edge index; later entries shift down one place to keep order.
    */
   public void removefromUEQ(int x)
   {
      for (int i=x;i<UEQQuantity-1;++i)
      {
         UEQ[i]=UEQ[i+1];
      }
      UEQQuantity--;
   }
   public static void addbe(int x)
   {
      // A slot freed by Removebe is reused at FreeBE, and the entry Removebe moved there goes
      // back to the end; bequantity counts live entries in both branches.
      if (FreeBEQuantity>0)
      {
         be[bequantity]=be[FreeBE];
         be[FreeBE]=x;
         FreeBEQuantity--;
      }
      else
      {
         if (bequantity>=maxbe)
         {
            IncreaseArray(); 
         }
         be[bequantity]=x;
      }
      bequantity++;
   }
   public static void Removebe(int x)
   {
      // The last entry fills the freed slot, so be[0..bequantity-1] holds every live entry.
      for (int i=0;i<bequantity;++i)
      {
         if (be[i]==x)
         {
            FreeBE=i;
            be[i]=be[bequantity-1];
            FreeBEQuantity++;
            bequantity--;
            break;
         }
      }
   }
	public void QueueNeighborEle(int x,Element elew)
	{
        // Because z is true, the three points of element x are queued as well.
        queueele(-1,x,true); // add element x into eleq
	    for (int i=0;i<3;++i) // queue each non-boundary edge that passes the neighbor test against elew
	    {
          if (ToolBox.EdgeNeighborTest(e[ele[x].edge(i)],elew)&&!e[ele[x].edge(i)].Boundary())
	         queueedge(ele[x].edge(i),true);
          else   // otherwise send it into UEQ as uncertain edge
 		   sendtoUEQ(ele[x].edge(i));
	    }	
	}
      public void QueueOutBoundEle(int x,int y) //outer triangles to slim down
      {
	   // y must be 0 or 1 here so queueele reads the element from edge x; edges marked Shell are
	   // left out of the edge queue.
	   queueele(y,x,false); // add the element on side y of edge x
	   for (int i=0;i<3;++i)
	   	if (!e[ele[e[x].ele(y)].edge(i)].Shell())
	      queueedge(ele[e[x].ele(y)].edge(i),false);
	  }
      public void cleanqueued()
      {
   	   // Only the counts are reset; old Int objects stay in the arrays until later appends
   	   // overwrite them.
   	   addqp = 0; addqe = 0; addqele = 0;
   	   cleanUEQ();
      }
      /**
       * When x is 0 or 1, y is an edge and the queued element is the one on side x of it; for any
       * other x, y is the element index itself.
       */
      public void queueele(int x,int y,boolean z)
      {
         if (addqele==maxaddqele)
         {
            IncreaseArray();
         }
         if (x==0||x==1) { eleq[addqele] = new Int(e[y].ele(x)); }
         else { eleq[addqele] = new Int(y); }
         addqele++;
         for (int i=0;i<addqele-1;++i)
         {
            if (eleq[i].getValue()==eleq[addqele-1].getValue())
            {
               addqele--; 
               break; 
            }
         }
      	  // Points are queued even when the element was a duplicate; queuepoint drops repeated
      	  // points itself.
      	  if (z==true)
      	   for (int i=0;i<3;++i)
      	   {      	    
             if (x==0||x==1) { queuepoint(ele[e[y].ele(x)].point(i)); }           
             else { queuepoint(ele[y].point(i)); }
      	   }
      }
      public void queueedge(int x,boolean y)
      {
         if (addqe==maxaddqe)
         {
            IncreaseArray();
         }
      	 eq[addqe] = new Int(x);
	     addqe++;
         for (int i=0;i<addqe-1;++i)
         {
            if (eq[i].getValue()==eq[addqe-1].getValue())
            {
               addqe--; 
               break; 
            }
         }
	    if (y==true)
	        for (int i=0;i<2;++i)
	            queuepoint(e[x].point(i));
	 }
      public void queuepoint(int x)
      {
         if (addqp==maxaddqp)
         {
            IncreaseArray();
         }
      	 pq[addqp] = new Int(x);
         addqp++;
         for (int i=0;i<addqp-1;++i)
         {
            if (pq[i].getValue()==pq[addqp-1].getValue())
            {
               addqp--; 
               break; 
            }
         }
      }
      public boolean eleexistinq(int x)
      {
         for (int i=0;i<addqele;++i)         
            if (eleq[i].getValue()==x)
               return true;    
         return false;         
      }
      /**
       * Moves every queued element and edge onto the free lists and lowers the live counts; the
       * queues themselves are not cleared here.
       */
      public void removequeued()
      {
         // The free lists must hold their current entries plus all queued ones before the copy
         // loops run.
         if (FreeEdgeQuantity+addqe>maxfe||FreeEleQuantity+addqele>maxfele)
            { IncreaseArray(); }
         for (int i=FreeEleQuantity;i<FreeEleQuantity+addqele;++i) 
         {
            FreeEle[i]=eleq[i-FreeEleQuantity].getValue();
            // Detaching clears this element from each of its three edges, so those edges stop
            // pointing at a freed slot.
            RemoveElement(eleq[i-FreeEleQuantity].getValue());
         }
         FreeEleQuantity += addqele;
         elequantity -= addqele;
         for (int i=FreeEdgeQuantity;i<FreeEdgeQuantity+addqe;++i)
         {
            FreeEdge[i]=eq[i-FreeEdgeQuantity].getValue();
            // Freed boundary edges also leave the be list so it holds only live boundary edges.
            if (e[eq[i-FreeEdgeQuantity].getValue()].Boundary())
               Removebe(eq[i-FreeEdgeQuantity].getValue());
         }
         FreeEdgeQuantity += addqe;
         edgequantity -= addqe;
         // Freed edges are also purged from UEQ so later edge lookups cannot return a freed index.
         for (int x=0;x<addqe;++x)
         {
            for (int y=0;y<UEQQuantity;++y)
            {
               if (UEQ[y]==eq[x].getValue())
               {
                  removefromUEQ(y); 
               }
            }  
         }
      }
      /**
       * One call grows every array that is full, not just the caller's; points, elements and edges
       * grow by larray, the queues by sarray.
       */
      public static void IncreaseArray() 
      {
         if (pointquantity==maxp)
         {
            maxp += JMsetup.larray; Mypoint[] np = new Mypoint[maxp];
            System.arraycopy(p,0,np,0,pointquantity);
            p = np;
         }
         if (elequantity==maxele)
         {
            maxele += JMsetup.larray; Element[] ne = new Element[maxele];
            System.arraycopy(ele,0,ne,0,elequantity);
            ele = ne;
         }
         if (edgequantity==maxe)
         {
            maxe += JMsetup.larray; Edge[] npe = new Edge[maxe];
            System.arraycopy(e,0,npe,0,edgequantity);
            e = npe;
         }
         if (bequantity==maxbe)
         {
            maxbe += JMsetup.sarray; int[] nb = new int[maxbe];
            System.arraycopy(be,0,nb,0,bequantity);
            be = nb;
         } 
        if (BEQQuantity==maxbeq)
         {
            maxbeq += JMsetup.sarray; int[] nb = new int[maxbeq];
            System.arraycopy(BEQ,0,nb,0,BEQQuantity);
            BEQ = nb;
         } 
         if (FreeEdgeQuantity+addqe>maxfe)
          {
            // Free lists are grown to exactly the size removequeued needs, not by a fixed step.
            maxfe = FreeEdgeQuantity + addqe; int[] nf = new int[maxfe];
            System.arraycopy(FreeEdge,0,nf,0,FreeEdgeQuantity);
            FreeEdge = nf;
         }
         if (FreeEleQuantity+addqele>maxfele)
         {
            maxfele = FreeEleQuantity + addqele; int[] nb = new int[maxfele];
            System.arraycopy(FreeEle,0,nb,0,FreeEleQuantity);
            FreeEle = nb;
         }  
         if (UEQQuantity==maxueq)
         {
            maxueq += JMsetup.sarray;
	     	int[] ab = new int[maxueq];
	     	System.arraycopy(UEQ,0,ab,0,UEQQuantity);
	     	UEQ = ab;
         }
         if (addqele==maxaddqele)
         {
            maxaddqele += JMsetup.sarray;
       	    Int[] ne = new Int[maxaddqele];
       	    System.arraycopy(eleq,0,ne,0,addqele);
      		eleq = ne;
         }  
         if (addqe==maxaddqe)
         {
            maxaddqe += JMsetup.sarray;
       	    Int[] ne = new Int[maxaddqe];
       	    System.arraycopy(eq,0,ne,0,addqe);
      		eq = ne;
         }  
         if (addqp==maxaddqp)
         {
            maxaddqp += JMsetup.sarray;
       	    Int[] ne = new Int[maxaddqp];
       	    System.arraycopy(pq,0,ne,0,addqp);
      		pq = ne;
         }                        
      }
	  public static void AddMypoint(Mypoint np)
       {
          if (pointquantity==maxp)
             IncreaseArray();
         p[pointquantity] = np; pointquantity++; 
       }
       /**
        * Index of the edge most recently built by AddEdge; SetEdge reads it right after a
        * creation.
        */
       static int EdgeToAdd = -1;
        /**
         * x and y are the endpoints, e1 and e2 the elements on sides 0 and 1, b1 and b2 flags
         * passed to Edge.
         */
        public static void AddEdge(int x,int y,int e1,int e2,boolean b1,boolean b2)
	   {
           if (FreeEdgeQuantity>0)
      	  {
      		  EdgeToAdd=FreeEdge[FreeEdgeQuantity-1];
      		  FreeEdgeQuantity--;
      	  }
      	  else
      	  {
      		  if (edgequantity==maxe) 
  			  { IncreaseArray(); }
  			  EdgeToAdd=edgequantity;
          }
          e[EdgeToAdd] = new Edge(x,y,e1,e2,b1,b2);
          if (e[EdgeToAdd].Boundary()) { addbe(EdgeToAdd); }
          edgequantity++;
          // Every new edge goes onto BEQ, so later AddOrUpdateEdge calls in the same fill find it
          // instead of making a duplicate.
          if (BEQQuantity==maxbeq) { IncreaseArray(); }
          BEQ[BEQQuantity]=EdgeToAdd;
          BEQQuantity++;
       }
      /**
       * a, b and c are point indices and e1 is an edge already joining the first two ordered
       * vertices, or -1 to find or create it; the new element's index is returned.
       */
      public static int AddElement(int a,int b,int c,int e1)
      {
         int qc = -1; 
        if (FreeEleQuantity>0)
        {
           // The free slot is read here but only popped after the element is built.
           qc=FreeEle[FreeEleQuantity-1];
        }
        else
        {
           qc=elequantity;
           if (elequantity==maxele) 
           { IncreaseArray(); }
        }
        Int streat = new Int(0);
        Int streat2 = new Int(0);
        Int streat3 = new Int(0);
        ToolBox.CounterClockwise(a,b,c,streat3,streat,streat2,p[a],p[b],p[c]);
        // at this point, vertex1 = streat, vertex2 = streat2, vertex3 = streat3  
        int e2=-1,e3=-1; //to initialize
        if (e1==-1) 
        {
           e1 = SetEdge(streat.getValue(),streat2.getValue(),qc);
        }
        else
        {
           // The element goes on side 0 if the edge runs from point(0) to point(1) in the
           // element's counterclockwise order, and on side 1 if it runs the other way.
           if (e[e1].point(0)==streat.getValue()&&e[e1].point(1)==streat2.getValue())
              e[e1].UpdateEle(0,qc);
           else if(e[e1].point(0)==streat2.getValue()&&e[e1].point(1)==streat.getValue())
              e[e1].UpdateEle(1,qc);	 
        }
        e2 = SetEdge(streat2.getValue(),streat3.getValue(),qc);
        e3 = SetEdge(streat3.getValue(),streat.getValue(),qc);
        if (FreeEleQuantity>0) 
      	{
         // Edge i of the element is opposite vertex i: e2 joins vertices 1 and 2, e3 joins 2 and
         // 0, and e1 joins 0 and 1.
         ele[qc] = new Element(streat.getValue(),streat2.getValue(),streat3.getValue(),e2,e3,e1);
         FreeEleQuantity--; 
      	} 
      	else  
         	ele[qc] = new Element(streat.getValue(),streat2.getValue(),streat3.getValue(),e2,e3,e1);
        elequantity++;
        return qc;
      }
      public static int SetEdge(int x,int y,int e1)
      {
          //find or create the edge x-y and attach element e1 to it
          Int ind = new Int(-1); //to initialize it
          AddOrUpdateEdge(x,y,e1,ind);
          if (ind.getValue()!=-1) //means that the edge has already existed and is updated now
            return ind.getValue(); 
          else //the edge has just been created
            return EdgeToAdd;
      }
      public static void RemoveElement(int x)
      {
         // Side 0 is cleared when that side names x, otherwise side 1, so x must lie on one side
         // of each of its edges.
         int Side = -1;
         for (int i=0;i<3;++i)
         {
             if (e[ele[x].edge[i]].ele[0]==x)
         	 {
  			  Side = 0;
         	  }
         	  else 
         	  {
  			  Side = 1;
              }
  			  e[ele[x].edge[i]].UpdateEle(Side,-1);  
		 }
      }
      /**
       * Searches combined positions j = k1 + cbs, which cover BEQ[cbs..BEQQuantity-1] and then all
       * of UEQ; with cbs 2, BEQQuantity 5 and UEQQuantity 3, j 2–4 checks BEQ, j 5–7 checks
       * UEQ[0..2], and j 8 creates the edge. k receives the edge index on a match and stays
       * unchanged on creation.
       */
      public static void  AddOrUpdateEdge(int x,int y,int e1,Int k)
      {
          for (int k1=0;k1<BEQQuantity-DrawDelaunay.cbs+UEQQuantity+1;++k1)
          {
            if (k1+DrawDelaunay.cbs==BEQQuantity+UEQQuantity) //edge does not exist, create one
            {
               // A new edge stores e1 on side 0 with x as point(0), so the creating element keeps
               // the same side convention as an update.
               AddEdge(x,y,e1,-1,false,false);  break;
            }
            else if (k1+DrawDelaunay.cbs<BEQQuantity) //the edge is in the base edge queue, update edge
            {
               if ((e[BEQ[k1+DrawDelaunay.cbs]].point(0)==x&&e[BEQ[k1+DrawDelaunay.cbs]].point(1)==y)||(e[BEQ[k1+DrawDelaunay.cbs]].point(0)==y&&e[BEQ[k1+DrawDelaunay.cbs]].point(1)==x))
               {
                  // Endpoints match in either order; the order decides which side receives e1.
                  if ((e[BEQ[k1+DrawDelaunay.cbs]].point(0)==x&&e[BEQ[k1+DrawDelaunay.cbs]].point(1)==y))
                     e[BEQ[k1+DrawDelaunay.cbs]].UpdateEle(0,e1);
                  else
                     e[BEQ[k1+DrawDelaunay.cbs]].UpdateEle(1,e1);
                  k.setValue(BEQ[k1+DrawDelaunay.cbs]);  break;
               }
            }
            else if ((e[UEQ[k1+DrawDelaunay.cbs-BEQQuantity]].point(0)==x&&e[UEQ[k1+DrawDelaunay.cbs-BEQQuantity]].point(1)==y)||(e[UEQ[k1+DrawDelaunay.cbs-BEQQuantity]].point(0)==y&&e[UEQ[k1+DrawDelaunay.cbs-BEQQuantity]].point(1)==x)) //the edge is in the uncertain edge queue
            {
               if ((e[UEQ[k1+DrawDelaunay.cbs-BEQQuantity]].point(0)==x&&e[UEQ[k1+DrawDelaunay.cbs-BEQQuantity]].point(1)==y))
                     e[UEQ[k1+DrawDelaunay.cbs-BEQQuantity]].UpdateEle(0,e1);
                  else
                     e[UEQ[k1+DrawDelaunay.cbs-BEQQuantity]].UpdateEle(1,e1);
               k.setValue(UEQ[k1+DrawDelaunay.cbs-BEQQuantity]);  break;              
            }
         }
      }    
}
