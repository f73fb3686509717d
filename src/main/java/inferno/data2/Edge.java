/*
 * An edge from n1 to n2; their order decides which side counts as left.
 */
package inferno.data2;

public class Edge
{
  public final Vertex n1;
  public final Vertex n2;

  public Edge(Vertex n1, Vertex n2) {
    this.n1 = n1;
    this.n2 = n2;
  }
}
