// Stand-in for the push service's received notification: c is its Android notification id,
// d.i its launch URL.
package unnamed;

public class vt {
    public int c;
    public Payload d = new Payload();

    public static class Payload {
        public String i;
    }
}
