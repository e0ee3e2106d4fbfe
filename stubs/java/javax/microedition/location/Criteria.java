/* JSR-179 stand-in (test stub, not the real API): replaces javax.microedition.location.Criteria;
 * NavFunPro only calls the no-argument constructor, and the stand-in provider ignores it. */
package javax.microedition.location;

public class Criteria {
    public Criteria() { }
}
