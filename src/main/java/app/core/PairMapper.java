package app.core;

import android.util.Pair;

import java.io.Serializable;
import java.util.List;

public abstract class PairMapper implements Serializable {

    public abstract Pair map(List pairs);

}
