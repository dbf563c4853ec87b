package acr.browser.lightning.view;

/**
 * An entry of a numbered list that gives its own text for its position.
 */
public interface IText {

    CharSequence getText(int position);
}
