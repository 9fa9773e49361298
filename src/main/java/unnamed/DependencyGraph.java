/*
 * Stores a directed graph as an ArrayMap from each node to the list of nodes it points to, with
 * null meaning no outgoing edges. Nodes must be added with addNode before addEdge can link them.
 * topologicalSort then places every target before each node that points to it. Edge lists come
 * from a BoundedListPool created with 10, through obtainList, and go back through releaseList;
 * recycleEdgeLists empties the whole graph that way. The sort result and the path set are fields
 * reused across calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class DependencyGraph {
  public final ListPool pool;
  public final android.util.ArrayMap edges;
  /**
   * topologicalSort returns this list itself and clears it on the next call, so a caller holding
   * it sees it change.
   */
  public final ArrayList sorted;
  /**
   * Holds only the nodes on the current depth-first path; finished nodes are tracked by their
   * presence in the result list.
   */
  public final HashSet visited;

  public DependencyGraph() {
    this.pool = new BoundedListPool(10);
    this.edges = new android.util.ArrayMap();
    this.sorted = new ArrayList();
    this.visited = new HashSet();
  }

  // Depth-first visit: a node is appended only after all of its dependencies; revisiting a node on the current path means a cycle.
  public final void visit(Object node, ArrayList result, HashSet visiting) {
    // Nodes already in the result are skipped, so a shared dependency appears once; this contains
    // check is linear in the result size.
    if (!result.contains(node)) {
      if (!visiting.contains(node)) {
        visiting.add(node);
        ArrayList children = (ArrayList)this.edges.get(node);
        if (children != null) {
          int i = 0;

          for(int size = children.size(); i < size; ++i) {
            this.visit(children.get(i), result, visiting);
          }
        }

        visiting.remove(node);
        result.add(node);
      } else {
        // Example with edges A→B and B→A: visiting A marks A, visits B, and B reaches A while A is
        // still marked, so this throws.
        throw new RuntimeException("This graph contains cyclic dependencies");
      }
    }
  }

  public final void releaseList(ArrayList list) {
    // Clearing before pooling ensures a reused list never carries old edges into addEdge.
    list.clear();
    this.pool.release(list);
  }

  public boolean containsNode(Object element) {
    return this.edges.containsKey(element);
  }

  public boolean hasIncoming(Object element) {
    int i = 0;

    // Scans every edge list, so the cost grows with the total number of edges.
    for(int size = this.edges.size(); i < size; ++i) {
      ArrayList out = (ArrayList)this.edges.valueAt(i);
      if (out != null && out.contains(element)) {
        return true;
      }
    }

    return false;
  }

  public void addNode(Object element) {
    if (!this.edges.containsKey(element)) {
      // A null value marks a node with no outgoing edges until addEdge gives it a pooled list.
      this.edges.put(element, (Object)null);
    }

  }

  public void recycleEdgeLists() {
    int i = 0;

    for(int size = this.edges.size(); i < size; ++i) {
      ArrayList list = (ArrayList)this.edges.valueAt(i);
      if (list != null) {
        this.releaseList(list);
      }
    }

    // Lists are released before the map is cleared, so the pool can hand them to later addEdge
    // calls.
    this.edges.clear();
  }

  // Returns the nodes that have an edge to the given element, or null if there are none.
  public List findIncoming(Object element) {
    List out = null;
    int i = 0;

    for(int size = this.edges.size(); i < size; ++i) {
      ArrayList edgeList = (ArrayList)this.edges.valueAt(i);
      if (edgeList != null && edgeList.contains(element)) {
        if (out == null) {
          out = new ArrayList();
        }

        out.add(this.edges.keyAt(i));
      }
    }

    return out;
  }

  public final ArrayList obtainList() {
    ListPool pool = this.pool;
    ArrayList pooled = (ArrayList)pool.acquire();
    return pooled != null ? pooled : new ArrayList();
  }

  public void addEdge(Object from, Object to) {
    // Both ends must already be nodes, or ArgumentErrors.fail is called. A repeated edge is
    // appended again rather than merged.
    if (this.edges.containsKey(from) && this.edges.containsKey(to)) {
      ArrayList list = (ArrayList)this.edges.get(from);
      if (list == null) {
        list = this.obtainList();
        this.edges.put(from, list);
      }

      list.add(to);
    } else {
      ArgumentErrors.fail("All nodes must be present in the graph before being added as an edge");
    }

  }

  /**
   * Example with edges A→B and B→C, keys in that order: visiting A reaches B, then C, giving [C,
   * B, A], with dependencies first.
   */
  public ArrayList topologicalSort() {
    ArrayList sorted = this.sorted;
    sorted.clear();
    HashSet visited = this.visited;
    visited.clear();
    int i = 0;

    for(int size = this.edges.size(); i < size; ++i) {
      this.visit(this.edges.keyAt(i), sorted, visited);
    }

    return sorted;
  }
}
