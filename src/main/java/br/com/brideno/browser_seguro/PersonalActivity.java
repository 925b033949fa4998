/*
 * Reuses MainActivity's behaviour unchanged under a separate activity class.
 */
package br.com.brideno.browser_seguro;

public final class PersonalActivity extends MainActivity {
}
