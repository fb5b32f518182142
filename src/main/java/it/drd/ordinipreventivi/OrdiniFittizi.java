/*
 * Declares an empty public class with no fields or methods.
 */
package it.drd.ordinipreventivi;

public class OrdiniFittizi {}
