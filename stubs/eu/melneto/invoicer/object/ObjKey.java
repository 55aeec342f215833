/*
 * Stand-in for the billing key holder. The billing key parts belong to the app's maker and
 * are not in these sources; here every part is empty.
 */
package eu.melneto.invoicer.object;

public class ObjKey {
    public String[] getsKey() {
        return new String[] {"", "", "", "", "", "", "", "", "", "", "", ""};
    }
}
