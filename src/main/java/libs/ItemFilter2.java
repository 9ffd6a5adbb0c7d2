package libs;

/**
 * Фильтр элементов.
 */
public interface ItemFilter2 {

  /**
   * Проверяет соответствие элемента критериям фильтра.
   * 
   * @param it элемент для проверки
   * @return <tt>true</tt>, если элемент удовлетворяет условиям фильтра
   */
  boolean matches(ActionArguments it);
}
