package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

/**
 * Generische Klasse mit 2 Typparamterern zum setzen bzw. lesen von zwei Properties.
 *
 * @param <T>
 *      Der Typ des ersten Wertes
 * @param <S>
 *      Der Typ des zweiten Wertes
 */
public class Tuple<T, S> {
    /**
     * First value, set only in the constructor.
     */
    private T _t;

    /**
     * Second value, set only in the constructor.
     */
    private S _s;

    /**
     * Setzen der beiden Werte innerhalb des Konstruktors
     *
     * @param t Wert des ersten Elements
     * @param s Wert des zweiten Elements
     */
    public Tuple(T t, S s) {
        // Both values are fixed here; there are no setters, so the pair cannot change afterwards.
        _t = t;
        _s = s;
    }

    /**
     * @return Wert des ersten Elements
     */
    public T getT() {
        return _t;
    }

    /**
     * @return Wert des zweiten Elements
     */
    public S getS() {
        return _s;
    }
}
