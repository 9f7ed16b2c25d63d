package com.baidu;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pools;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 这是一个不可并发执行的类
 * @param <T>
 */
public final class DirectedGraph<T> {

    /* 对象池 */
    private final Pools.Pool<ArrayList<T>> listPool = new Pools.SimplePool<ArrayList<T>>(10);

    private final ArrayMap<T, ArrayList<T>> adjacency;

    // Used when sorting the graph
    private final ArrayList<T> sortResult;

    // Used when sorting the graph
    private final HashSet<T> visitedSet;

    public DirectedGraph() {
        super();
        adjacency = new ArrayMap<T, ArrayList<T>>();
        sortResult = new ArrayList<T>();
        visitedSet = new HashSet<T>();
    }

    /**
     * Adding an existing node keeps its edges. A new node has a null edge list until its first
     * edge.
     */
    public void addNode(T node) {
        if (!adjacency.containsKey(node)) {
            adjacency.put(node, null);
        }
    }

    /**
     * Checks if the given node is contained in this graph.
     */
    public boolean contains(T node) {
        return adjacency.containsKey(node);
    }

    /**
     * Both ends must be added first. A duplicate edge is stored twice; sorting tolerates it.
     */
    public void addEdge(T node, T edge) {
        if (!adjacency.containsKey(node) || !adjacency.containsKey(edge)) {
            throw new IllegalArgumentException(
                    "All nodes must be present in the graph before being added as an edge");
        }

        ArrayList<T> edges = adjacency.get(node);
        if (edges == null) {
            edges = obtainList(); // 对象池
            adjacency.put(node, edges);
        }

        edges.add(edge);
    }

    /**
     * Null when the node has no outgoing edges or is not in the graph.
     */
    public List getEdges(T node) {
        return adjacency.get(node);
    }

    /**
     * Returns a list of nodes that link directly to {@code node}, or {@code null} if there are none.
     */
    public List<T> getIncomingNodes(T node) {
        // Scans every edge list, so the cost grows with the total number of edges.
        ArrayList<T> incomingNodes = null;
        final int count = adjacency.size();
        for (int index = 0; index < count; index++) {
            final ArrayList<T> edges = adjacency.valueAt(index);
            if (edges != null && edges.contains(node)) {
                if (incomingNodes == null) {
                    incomingNodes = new ArrayList<T>();
                }
                incomingNodes.add(adjacency.keyAt(index));
            }
        }
        return incomingNodes;
    }

    public boolean hasIncomingEdge(T node) {
        boolean hasIncoming = false;

        final int count = adjacency.size();
        for (int index = 0; index < count; index++) {
            final ArrayList<T> edges = adjacency.valueAt(index);
            if (edges != null && edges.contains(node)) {
                hasIncoming = true;
                break;
            }
        }
        return hasIncoming;
    }

    /**
     * Edge lists go back to the pool for reuse by later addEdge calls.
     */
    public void clear() {
        int adjacencySize = adjacency.size();
        for (int i = 0; i < adjacencySize; i++) {
            final ArrayList<T> edges = adjacency.valueAt(i);
            if (edges != null) {
                recycleList(edges); // 对象池
            }
        }
        adjacency.clear();
    }

    /**
     * Returns the shared sortResult list, which the next sort clears, so copy it to keep it. Each
     * node comes after every node it points to: edge A to B gives [B, A].
     */
    public ArrayList<T> topologicalSort() {
        sortResult.clear();
        visitedSet.clear();

        final int count = adjacency.size();
        for (int i = 0; i < count; i++) {
            visit(adjacency.keyAt(i), sortResult, visitedSet);
        }
        return sortResult;
    }

    private void visit(final T node, final ArrayList<T> sortResult, final HashSet<T> visitedSet) {

        if (sortResult.contains(node)) {
            // If we've already sorted the node, just return
            return;
        }
        // visitedSet holds only the current path, so meeting a node again here means a cycle.
        // After the throw, sortResult stays partial until the next sort.
        if (visitedSet.contains(node)) {
            // Node has already been visited, and it's not sorted...
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        // Add the node the set of searched nodes
        visitedSet.add(node);

        final ArrayList<T> edges = adjacency.get(node);
        if (edges != null) {
            final int count = edges.size();
            for (int i = 0; i < count; i++) {
                // Recursively visit the node's edges
                visit(edges.get(i), sortResult, visitedSet);
            }
        }

        // We've visited it's edges, so remove the node from the searched nodes
        visitedSet.remove(node);

        // Finally add the node to the result list, and mark it visited
        sortResult.add(node);
    }

    // 对象池相关
    private ArrayList<T> obtainList() {
        ArrayList<T> arrayList = listPool.acquire();
        if (arrayList == null) {
            arrayList = new ArrayList<T>();
        }
        return arrayList;
    }

    // 对象池相关
    private void recycleList(ArrayList<T> arrayList) {
        arrayList.clear();
        listPool.release(arrayList);
    }

}
