package unnamed;

public abstract class StringFunctions {
}
