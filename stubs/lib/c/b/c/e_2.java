/* Stand-in for the networking library's request priority. */
package c.b.c;

public enum e_2 {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
