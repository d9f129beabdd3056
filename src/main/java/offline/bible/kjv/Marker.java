package offline.bible.kjv;

/**
 * Final class with no members; it holds no state and cannot be extended.
 */
public final class Marker {
}
