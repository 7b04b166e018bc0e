/*
 * Holds one shared instance of each transition, plus an alpha transition used as the default, and
 * hands out lists of them. init must run before pickRandom or findEffects, since both put
 * defaultEffect first and pickRandom draws from the filled list. Instances are reused across
 * calls, so randomize() on a picked transition changes it in every list that holds it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Random;

public class EffectRegistry
{
  private ArrayList<Transition> effects = new ArrayList();
  private AlphaTransition defaultEffect;

  public void init(BitmapSource source)
  {
    // The list is filled only when it is empty or no default exists. A repeated call with both
    // already set does nothing.
    if ((this.effects.isEmpty()) || (this.defaultEffect == null))
    {
      this.defaultEffect = new AlphaTransition(source);
      this.effects.add(new BlindTransition(source));
      this.effects.add(new CircleTransition(source));
      this.effects.add(new BlindWipe(source));
      this.effects.add(new ClockWipe(source));
      this.effects.add(new MosaicTransition(source));
      this.effects.add(new HeartTransition(source));
      this.effects.add(new DiamondWipe(source));
      this.effects.add(new FadeTransition(source));
      this.effects.add(new ColorFadeTransition(source));
      this.effects.add(new PixelateTransition(source));
      this.effects.add(new RandomBlindsTransition(source));
      this.effects.add(new CameraCubeTransition(source));
      this.effects.add(new Rotate3dEffect(source));
      this.effects.add(new CubeRotate(source));
      this.effects.add(new CardFlip(source));
      this.effects.add(new CameraFlipTransition(source));
      this.effects.add(new CubeMoveTransition(source));
      this.effects.add(new RotateFlipTransition(source));
      this.effects.add(new SlideFlipTransition(source));
      this.effects.add(new CubeTransition(source));
      this.effects.add(new FlipCardTransition(source));
      this.effects.add(new BarWipeTransition(source));
      this.effects.add(new PathClipEffect(source));
      this.effects.add(new QuadrantWipeTransition(source));
      this.effects.add(new CircleRevealTransition(source));
      this.effects.add(new PanelWipeTransition(source));
      this.effects.add(new WipeTransition(source));
      this.effects.add(new SlideEffect(source));
      this.effects.add(new StripeWipe(source));
      this.effects.add(new CollapseTransition(source));
    }
  }

  public ArrayList<Transition> pickRandom(int count)
  {
    ArrayList pickedEffects = new ArrayList();
    // The result always starts with the default and holds count + 1 entries, so count 0 yields
    // just the default.
    pickedEffects.add(this.defaultEffect);
    Random rand = new Random();
    int size = this.effects.size();
    while (pickedEffects.size() != count + 1)
    {
      // Draws with replacement, so one instance can appear more than once and then carries
      // whatever mode its last randomize() chose. With an empty list, nextInt(0) throws as soon as
      // count is above zero.
      Transition ef = this.effects.get(rand.nextInt(size));
      if (ef == null)
      {
        pickedEffects.add(this.defaultEffect);
      }
      else
      {
        ef.randomize();
        pickedEffects.add(ef);
      }
    }
    return pickedEffects;
  }

  public <R extends Transition> ArrayList<Transition> findEffects(Class<R> type, int count)
  {
    Transition picked = null;
    ArrayList pickedEffects = new ArrayList();
    pickedEffects.add(this.defaultEffect);
    int i = 0;
    while (i < this.effects.size())
    {
      Transition ef = this.effects.get(i);
      // Matches the exact runtime class by name, so a subclass of type does not match, and the
      // first match wins.
      if ((ef != null) && (type.getName().equals(ef.getClass().getName())))
      {
        picked = ef;
        break;
      }
      i++;
    }
    // Fills count slots with the single matched instance, or with the default when nothing
    // matched; count 3 gives [default, X, X, X].
    for (i = 0; i < count; i++)
    {
      if (picked != null)
        pickedEffects.add(picked);
      else
        pickedEffects.add(this.defaultEffect);
    }
    return pickedEffects;
  }

  public void clear()
  {
    // Only the list is emptied. defaultEffect is kept until the next init, which refills the list
    // and replaces it.
    if (this.effects != null)
      this.effects.clear();
  }
}
