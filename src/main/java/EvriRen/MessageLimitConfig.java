/*
 * Configures a BitSequence with the arguments 19 and 4 on construction.
 */
package EvriRen;

class MessageLimitConfig extends BitSequence {

 public MessageLimitConfig(){ this.configure(19, 4);}
  
}
