package co.milenor.planapp;

/**
 * Screen 10: the FAQ page. MainActivity sets DataService.SHOW_PREGUNTAS before showing it, and
 * TerminosCondiciones loads the page that flag picks.
 */
public class PreguntasFrecuentes extends TerminosCondiciones {
}
