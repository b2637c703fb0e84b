package EvriRen;

/**
 * Base of the script scopes; keeps the scope's name.
 */
abstract class BaseScope implements Scope {
	String scopeName;
}
