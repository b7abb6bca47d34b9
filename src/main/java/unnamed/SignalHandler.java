package unnamed;

/**
 * Handler dos sinais da janela de fim de jogo ({@link DialogBox}).
 * 
 * Papel no fluxo: traduz eventos do dialogo (-6 = encerrar/game over,
 * -7 = cancelar, continuar) no reset de estado e na adicao da pontuacao ao ranking.
 * 
 * Fluxo: ao encerrar (-6), a musica para, pause é cancelado, o estado retorna
 * para MENU (0), o score da partida é salvo, a musica principal volta a tocar
 * e a DialogBox é fechada.
 */
final class SignalHandler implements KeyListener {
    /** Motor do jogo, usado para resetar estado, musica, pausa e score. */
    private final GameEngine owner;

    /**
     * Cria o handler associado a uma instancia do motor.
     * 
     * @param owner instancia do motor do jogo que tera seu estado resetado.
     */
    SignalHandler(GameEngine owner) {
        this.owner = owner;
    }

    /**
     * Callback invocado pela DialogBox com o sinal suportado.
     * <p>
     * Se o sinal for -6 (encerrar), para a musica, cancela a pausa, volta para o
     * menu, salva o score, retoma a musica principal e fecha a DialogBox. Se for
     * -7 (cancelar), apenas fecha a DialogBox.
     * 
     * @param signal confirmacao recebida da DialogBox.
     */
    @Override
    public final void onKey(int signal) {
        // Any signal other than -6 or -7 is ignored, and the dialog stays visible.
        if (signal == -6) {
            // The current track stops first and the main theme starts only after pause, state and
            // score are handled.
            this.owner.getMusic().stop();
            this.owner.setPaused(false);
            this.owner.setState(0);
            // The score is read after setState(0), so it is whatever value the owner holds at that
            // point.
            ScoreStore.addScore(this.owner.score);
            this.owner.getMusic().updateMusic("/main.mid");
            DialogBox.instance.visible = false;
        } else if (signal == -7) {
            DialogBox.instance.visible = false;
        }
    }
}
