/* Stand-in for the networking library's error: c() gives its detail. */
package c.b.e;

public class a_2 extends Exception {
    public a_2(String detail, Throwable cause) {
        super(detail, cause);
    }

    public String c() {
        return getMessage();
    }
}
