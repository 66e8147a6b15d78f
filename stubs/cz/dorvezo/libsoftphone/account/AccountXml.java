/*
 * Stand-in for the softphone SDK (not the vendor's code): a SIP account as its <account id="...">
 * element with one child value per setting.
 */
package cz.dorvezo.libsoftphone.account;

import cz.dorvezo.ali.Xml;
import cz.dorvezo.libsoftphone.mergeable.MergeableNodeAttributes;

public class AccountXml {
    private final Xml xml;

    public AccountXml(Xml xml, MergeableNodeAttributes attributes) {
        this.xml = xml;
    }

    public String getId() {
        return xml.getAttribute("id");
    }

    public String getValue(String name) {
        return xml.getChildValue(name);
    }
}
