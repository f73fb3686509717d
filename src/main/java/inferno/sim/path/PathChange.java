package inferno.sim.path;

/** A change to the paths through the model, such as a door closing; path filters test these. */
public class PathChange
{
}
