package EvriRen;

/**
 * The scope of a running script operation.
 */
class OperationScope {
	private final OperationInfo operation;

	OperationScope(OperationInfo operation) {
		this.operation = operation;
	}

	OperationInfo getOperation() {
		return operation;
	}
}
