package app.core;

/**
 * Mutable pair of a flag and text; both fields are public.
 */
public class FlaggedText {
    public boolean flag;
    public CharSequence text;
    
    public FlaggedText(boolean flag, CharSequence text){
        this.flag = flag;
        this.text = text;
    }
    
    public boolean isFlag(){
        return this.flag;
    }
    
    public CharSequence getText(){
        return this.text;
    }

    // As the outcome of a task: the flag tells of an error, the text is its message.
    public boolean isError() {
        return flag;
    }

    public String getMessage() {
        return text == null ? null : text.toString();
    }
}
