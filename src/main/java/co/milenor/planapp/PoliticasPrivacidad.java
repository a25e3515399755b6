package co.milenor.planapp;

/**
 * Screen 12: the privacy page. MainActivity sets DataService.SHOW_POLITICAS before showing it, and
 * TerminosCondiciones loads the page that flag picks.
 */
public class PoliticasPrivacidad extends TerminosCondiciones {
}
