// Stand-in for the host studio's org.talend.utils.sugars.TypedReturnCode (a result: ok flag, message and object).
package org.talend.utils.sugars;

public class TypedReturnCode<T> {

    private boolean ok = true;

    private String message;

    private T object;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
