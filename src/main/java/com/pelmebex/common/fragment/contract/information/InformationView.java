package com.pelmebex.common.fragment.contract.information;

/**
 * View side of the information screen (the tabbed host of the information tabs); the presenter
 * only needs it attached.
 */
public interface InformationView {
}
