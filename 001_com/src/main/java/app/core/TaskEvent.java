/*
 * Carries a task result code and payload; MessageResult pairs a message text with either a cause
 * or an arbitrary value.
 */
package app.core;

import com.pelvorix.android.pop.FexApplication;

public class TaskEvent
{
    public Object data;
    public int code = 0;

    public static class MessageResult
    {
        public Object value;
        public String text;
        public Exception cause;

        public MessageResult(String text, Exception cause)
        {
            this.text = text;
            // A case-sensitive match on storage or sdcard plus Permission and denied swaps in an
            // app string resource; a null text throws NullPointerException.
            if ((text.contains("storage") || text.contains("sdcard")) && text.contains("Permission") && text.contains("denied")) {
                this.text = (String)FexApplication.getAppContext().getResources().getText(2131823165);
            }
            this.cause = cause;
        }

        public MessageResult(String text, Object tag)
        {
            this.text = text;
            value = tag;
        }
    }
}
