/* Stand-in for the networking library's string listener: b on success, a on failure. */
package c.b.g;

public interface p {
    void b(String response);

    void a(c.b.e.a_2 error);
}
