// Stand-in for the old Box.net Java API: an answer it can't read.
package cn.com.believer.songyuanframework.openapi.storage.box.objects;

public class BoxException extends Exception {
    public BoxException(String message) {
        super(message);
    }
}
