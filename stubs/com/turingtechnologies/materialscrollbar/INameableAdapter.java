// Stand-in for Material Scroll Bar (com.turingtechnologies.materialscrollbar), which no registry
// serves: an adapter that names each row by one character for the AlphabetIndicator.
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
