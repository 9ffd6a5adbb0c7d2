/*
 * One link in a singly linked chain, holding a settable reference to the next link.
 */
package libs;

public interface ChainNode {
  ChainNode getNext();
  
  void setNext(ChainNode next);
}
