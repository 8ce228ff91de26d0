/*
 * Value row for one selectable action, compared and hashed by id, label and hint. The only
 * constructor takes id and label and fixes hint to the empty string, so any two actions with equal
 * id and label are equal.
 */
package app.guide;

import app.stream.Strings;

/**
 * A selectable action row with an id, a label and a hint (always empty here).
 */
public final class MenuAction extends GuideRow {
    /**
     * Always the empty string, but equals, hashCode and toString still include it.
     */
    public final String hint;

    public final String id;

    public final String label;

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MenuAction)) {
            return false;
        }
        MenuAction menuAction = (MenuAction) obj;
        // areEqual accepts nulls here, while hashCode calls id.hashCode() directly, so hashing
        // needs a non-null id.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, menuAction.id)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.label, menuAction.label)) {
            return false;
        }
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.hint, menuAction.hint)) {
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int hashCode = this.id.hashCode();
        // Base 31 over id and label through Strings.hashString, then the hint's hash is added
        // last.
        return this.hint.hashCode() + Strings.hashString(hashCode * 31, 31, this.label);
    }

    @Override // java.lang.Object
    public final String toString() {
        String str = this.id;
        String str2 = this.label;
        // Fields are printed in the order id, label, hint, and the text is closed with ")".
        return Strings.appendTail(Strings.stringsBuilder("Action(id=", str, ", label=", str2, ", hint="), this.hint, ")");
    }

    public MenuAction(String id, String label) {
        this.id = id;
        this.label = label;
        this.hint = "";
    }
}
