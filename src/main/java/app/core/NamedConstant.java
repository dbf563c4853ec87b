package app.core;

import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class NamedConstant implements NamedSettable, Serializable {


    private static final long serialVersionUID = 7535258609338176893L;

    @Override
    public abstract String getName();

    public Object readResolve() throws ObjectStreamException {
        return NamedSettables.forName(getName());
    }
}
