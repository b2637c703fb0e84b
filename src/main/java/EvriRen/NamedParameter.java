package EvriRen;

/** A value bound to a statement's parameter, named by the parameter's 1-based position. */
class NamedParameter {

  final String name;
  final Object value;

  NamedParameter(String name, Object value) {
    this.name = name;
    this.value = value;
  }
}
