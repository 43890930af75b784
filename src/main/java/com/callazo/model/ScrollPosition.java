package com.callazo.model;

/**
 * A reading position within a folio: the index of the focused article. BEGINNING also focuses
 * index 0 but is not equal to a position saved at index 0, so a reader can tell that nothing was
 * saved yet (a right-bound folio then starts at its last article).
 */
public class ScrollPosition
{
    public static final ScrollPosition BEGINNING = new ScrollPosition(0, true);

    private final int _focusIndex;
    private final boolean _isBeginning;

    public ScrollPosition(int focusIndex)
    {
        this(focusIndex, false);
    }

    private ScrollPosition(int focusIndex, boolean isBeginning)
    {
        _focusIndex = focusIndex;
        _isBeginning = isBeginning;
    }

    public int getFocusIndex()
    {
        return _focusIndex;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ScrollPosition)) {
            return false;
        }
        ScrollPosition other = (ScrollPosition) o;
        return _focusIndex == other._focusIndex && _isBeginning == other._isBeginning;
    }

    @Override
    public int hashCode()
    {
        return _focusIndex * 2 + (_isBeginning ? 1 : 0);
    }
}
