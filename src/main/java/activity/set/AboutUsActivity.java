package activity.set;

/***
 * 关于我们
 *
 */
public class AboutUsActivity  {
	
}
