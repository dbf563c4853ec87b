/*
 * Mutable holder for three objects; first and second have setters, while third is set only by the
 * constructor, though all three fields are public.
 */
package app.core;

public class Triple2 {

    public Object first;
    public Object second;
    public Object third;

    public Triple2(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public void setSecond(Object obj) {
        this.second = obj;
    }

    public void setFirst(Object obj) {
        this.first = obj;
    }

    public Object getSecond() {
        return this.second;
    }

    public Object getFirst() {
        return this.first;
    }

    public Object getThird() {
        return this.third;
    }
}
