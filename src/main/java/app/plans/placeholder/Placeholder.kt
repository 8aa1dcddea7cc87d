/*
 * Declares PlaceHolder, an empty class with no members or constructor parameters.
 */
package app.plans.placeholder

class PlaceHolder
