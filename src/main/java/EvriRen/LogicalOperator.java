package EvriRen;

/** The operator joining the two sides of a CompositeFilter. */
public enum LogicalOperator {
  And, Or, Not
}
