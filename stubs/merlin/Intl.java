// Small working replacement for an outside library that is not available: no translation tables
// ship, so every text is its own translation.
package merlin;

public class Intl
{
  public static String intl(String text) { return text; }
}
