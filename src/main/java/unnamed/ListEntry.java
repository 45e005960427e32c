package unnamed;
public interface ListEntry {
  int compareTo(Object o);
}
