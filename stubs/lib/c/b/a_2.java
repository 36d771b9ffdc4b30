/*
 * Stand-in for the networking library's entry point (no registry serves it under this name):
 * b(url) starts a POST request. The work is handed on to OkHttp.
 */
package c.b;

public class a_2 {
    public static c.b.c.a_2.j b(String url) {
        return new c.b.c.a_2.j(url);
    }
}
