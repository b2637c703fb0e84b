package EvriRen;

/**
 * The context a script operation runs in: the operation and where its log goes.
 */
class ScriptContext {
	OperationInfo operation;
	LogWriter logWriter;
}
