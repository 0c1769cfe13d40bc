/*
 * Declares a ListFragment subclass that adds no members of its own.
 */
package com.fennorix.amirapp;

import android.support.v4.app.ListFragment;

public class ResultadoAsignaturaFragment extends ListFragment{
}
