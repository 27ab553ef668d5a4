package br.com.vallavel.socialplace.interfaces;

/** O endereco e atendido: o item pode ser adicionado. */
public interface CallbackOnEnderecoAtendeAdicionarItem
{
    void onEnderecoAtendeAdicionarItem();
}
